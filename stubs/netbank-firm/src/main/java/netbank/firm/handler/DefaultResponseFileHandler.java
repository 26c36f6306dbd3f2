// Replacement for the bank front-end file-transfer SDK (netbank.firm): the end of a transfer's pipeline. An ERROR frame
// from the front-end, an exception or a connection closed before the file ended fails the promise.
package netbank.firm.handler;

import java.io.File;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.util.ReferenceCountUtil;
import netbank.firm.exception.DcfirmException;
import netbank.firm.exception.ExceptionCode;

public class DefaultResponseFileHandler extends ChannelInboundHandlerAdapter {
    private ChannelPromise promise;
    private File sendFile;
    private int blockSize;
    private int startBlockId;

    public void setPromise(ChannelPromise promise) {
        this.promise = promise;
    }

    public void setSendFile(File sendFile) {
        this.sendFile = sendFile;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public void setStartBlockId(int startBlockId) {
        this.startBlockId = startBlockId;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        try {
            ByteBuf frame = (ByteBuf) msg;
            if (frame.readByte() == FileFrames.ERROR) {
                String code = DefaultFileChannelInitializer.readText(frame);
                promise.tryFailure(new DcfirmException(code, DefaultFileChannelInitializer.readText(frame)));
                ctx.close();
            }
        } finally {
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        promise.tryFailure(new DcfirmException(ExceptionCode.B214, cause));
        ctx.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        promise.tryFailure(new DcfirmException(ExceptionCode.B214.getCode(), "connection closed before the file ended"));
        super.channelInactive(ctx);
    }
}
