// Replacement for the bank front-end file-transfer SDK (netbank.firm): receives a requested file into a directory.
// It reads the DownloadRequest the codec noted on the channel, writes each BLOCK at its place in the file, and at END
// unpacks a ".gz" file beside it, puts the received file's path in the channel attribute "recvFile", completes the promise and closes.
package netbank.firm.handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.util.AttributeKey;
import io.netty.util.ReferenceCountUtil;
import netbank.firm.model.DownloadRequest;

public class DefaultRequestFileHandler extends ChannelDuplexHandler {
    private String path;
    private ChannelPromise promise;
    private RandomAccessFile out;
    private File file;

    public void setPath(String path) {
        this.path = path;
    }

    public void setPromise(ChannelPromise promise) {
        this.promise = promise;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        ByteBuf frame = (ByteBuf) msg;
        byte type = frame.getByte(frame.readerIndex());
        if (type != FileFrames.BLOCK && type != FileFrames.END) {
            ctx.fireChannelRead(msg);
            return;
        }
        try {
            DownloadRequest request = ctx.channel().attr(DefaultFileChannelInitializer.REQUEST).get();
            frame.skipBytes(1);
            if (type == FileFrames.BLOCK) {
                int blockId = frame.readInt();
                if (out == null) {
                    new File(path).mkdirs();
                    file = new File(path, new File(request.getFileName()).getName());
                    out = new RandomAccessFile(file, "rw");
                }
                out.seek((long) (blockId - 1) * request.getBlockSize());
                byte[] bytes = new byte[frame.readableBytes()];
                frame.readBytes(bytes);
                out.write(bytes);
            } else {
                if (out == null) {
                    file = new File(path, new File(request.getFileName()).getName());
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } else {
                    out.close();
                }
                if (file.getName().endsWith(".gz")) {
                    gunzip(file, new File(file.getPath().substring(0, file.getPath().length() - 3)));
                }
                ctx.channel().attr(AttributeKey.<String>valueOf("recvFile")).set(file.getPath());
                promise.trySuccess();
                ctx.close();
            }
        } finally {
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if (out != null) {
            out.close();
        }
        super.channelInactive(ctx);
    }

    private static void gunzip(File gz, File target) throws Exception {
        try (InputStream in = new GZIPInputStream(new FileInputStream(gz)); OutputStream o = new FileOutputStream(target)) {
            in.transferTo(o);
        }
    }
}
