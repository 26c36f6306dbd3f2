// Replacement for the bank front-end file-transfer SDK (netbank.firm): the frame codec of a transfer connection
// (length-prefixed frames in, DownloadRequest written as a DOWNLOAD frame and noted on the channel).
package netbank.firm.handler;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.AttributeKey;
import netbank.firm.model.DownloadRequest;

public class DefaultFileChannelInitializer extends ChannelInitializer<SocketChannel> {
    static final AttributeKey<DownloadRequest> REQUEST = AttributeKey.valueOf("downloadRequest");

    @Override
    protected void initChannel(SocketChannel ch) {
        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(16 * 1024 * 1024, 0, 4, 0, 4));
        ch.pipeline().addLast(new LengthFieldPrepender(4));
        ch.pipeline().addLast(new MessageToByteEncoder<DownloadRequest>() {
            @Override
            protected void encode(ChannelHandlerContext ctx, DownloadRequest request, ByteBuf out) {
                ctx.channel().attr(REQUEST).set(request);
                out.writeByte(FileFrames.DOWNLOAD);
                writeText(out, request.getFileId());
                writeText(out, request.getFileName());
                out.writeInt(request.getStartNum());
                out.writeInt(request.getBlockSize());
            }
        });
    }

    static void writeText(ByteBuf out, String text) {
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        out.writeShort(bytes.length);
        out.writeBytes(bytes);
    }

    static String readText(ByteBuf in) {
        byte[] bytes = new byte[in.readUnsignedShort()];
        in.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
