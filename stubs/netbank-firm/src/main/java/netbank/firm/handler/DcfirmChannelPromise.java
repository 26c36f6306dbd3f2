// Replacement for the bank front-end file-transfer SDK (netbank.firm): the promise a transfer's handlers complete when the file is done or failed.
package netbank.firm.handler;

import io.netty.channel.Channel;
import io.netty.channel.DefaultChannelPromise;

public class DcfirmChannelPromise extends DefaultChannelPromise {
    public DcfirmChannelPromise(Channel channel) {
        super(channel);
    }
}
