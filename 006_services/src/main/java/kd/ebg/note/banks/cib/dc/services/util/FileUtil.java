/*
 * Downloads one file from a bank file server over a Netty TCP connection. downloadFile first calls
 * init, which loads the host, port, receive folder, block size, start block and connect timeout
 * into fields. It then connects and appends request and response handlers that share one promise.
 * Once connected it sends a DownloadRequest, waits for the promise and then for the channel to
 * close, and returns the path stored under the channel attribute "recvFile". The settings live in
 * instance fields, so concurrent calls on one instance overwrite each other's values.
 */
package kd.ebg.note.banks.cib.dc.services.util;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.AttributeKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;

import netbank.firm.base.SystemProperty;
import netbank.firm.exception.DcfirmException;
import netbank.firm.exception.ExceptionCode;
import netbank.firm.handler.DcfirmChannelPromise;
import netbank.firm.handler.DefaultFileChannelInitializer;
import netbank.firm.handler.DefaultRequestFileHandler;
import netbank.firm.handler.DefaultResponseFileHandler;
import netbank.firm.model.DownloadRequest;

public class FileUtil {
    EBGLogger LOG = EBGLogger.getInstance().getLogger(FileUtil.class);
    private String proxyHost;
    private int proxyPort;
    private int blockSize;
    private int startBlockId;
    private int connectionTimeOut;
    private String receivePath;

    /**
     * Block size and start block default to 4096 and 1; a parse failure becomes C004. Block size
     * must lie in 1024..8192 inclusive, and the start block must be at least 1. The timeout is
     * parsed outside the try, so a non-numeric value escapes as NumberFormatException.
     */
    private void init(String ip, int filePort, String fileReceivePath) throws DcfirmException {
        try {
            proxyHost = ip;
            proxyPort = filePort;
            receivePath = fileReceivePath;
            blockSize = Integer.parseInt(SystemProperty.getInstance().getProperty("file.transfer.blockSize", "4096"));
            startBlockId = Integer.parseInt(SystemProperty.getInstance().getProperty("file.transfer.startBlockId", "1"));
        } catch (Exception e) {
            throw new DcfirmException(ExceptionCode.C004.getCode(),e.getMessage());
        }
        if (blockSize<1024||blockSize>8192){
            throw new DcfirmException(ExceptionCode.C004.getCode(),"block size between 1024 and 8192");
        }
        if (startBlockId < 1) {
            throw new DcfirmException(ExceptionCode.C004.getCode(),"startNum must be lager than 1");
        }
        connectionTimeOut = Integer.parseInt(SystemProperty.getInstance().getProperty("netty.connection.outtime.seconds", "60"));

    }

    public String downloadFile(String fileName, String fileId, String ip, int filePort, String fileReceivePath) throws DcfirmException {
        String filePath = "";
        init(ip, filePort, fileReceivePath);
        LOG.info(ResManager.loadKDString("连接的地址：", "FileUtil_0", "ebg-note-banks-cib-dc", new Object[0]) + this.proxyHost + ":" + this.proxyPort);
        // Each call gets its own event loop group, and the finally block shuts it down.
        NioEventLoopGroup group = new NioEventLoopGroup();
        try {
            Bootstrap b = new Bootstrap();
            // the configured timeout is in seconds, the netty option in milliseconds
            b.group(group)
                    .channel(NioSocketChannel.class)
                    .handler(new DefaultFileChannelInitializer())
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectionTimeOut * 1000);
            // sync blocks until the connection is made; a connect failure throws here and is
            // wrapped as C002 below.
            ChannelFuture ch = b.connect(proxyHost, proxyPort).sync();
            DcfirmChannelPromise promise = new DcfirmChannelPromise(ch.channel());
            promise.addListener((ChannelFutureListener) future -> {
                if (!future.isSuccess()) {
                    throw new DcfirmException(ExceptionCode.B214, future.cause());
                }
            });
            // The handlers are added before the request is written so the reply is handled. With
            // sendFile null, the response handler only receives the promise.
            this.appendRequestFileHandler(ch, promise);
            this.appendResponseFilelHandler(ch, null, promise);
            // The connect future is already complete after sync, so this listener is notified at
            // once rather than on a later event.
            ch.addListener((ChannelFutureListener) future -> {
                if (!future.isSuccess()) {
                    LOG.error("error: ", future.cause());
                    throw new DcfirmException(ExceptionCode.B001.getCode(), future.cause().toString());
                }
                DownloadRequest downLoadRequest = new DownloadRequest();
                downLoadRequest.setFileId(fileId);
                downLoadRequest.setFileName(fileName);
                // With the defaults the request asks for blocks starting at 1, 4096 bytes each.
                downLoadRequest.setStartNum(this.startBlockId);
                downLoadRequest.setBlockSize(this.blockSize);
                // A failed write is fired into the pipeline as an exception instead of being
                // dropped silently.
                future.channel().writeAndFlush(downLoadRequest).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
            });
            // The wait ends after 600 seconds. If the promise is still pending, no exception is
            // raised here and the code goes on to wait for the close.
            promise.await(10 * 60L, TimeUnit.SECONDS);
            if (promise.isDone() && !promise.isSuccess()) {
                throw new DcfirmException(ExceptionCode.B214, promise.cause());
            }
            // This adds up to another 600 seconds, so one call can block about 20 minutes in
            // total.
            ch.channel().closeFuture().await(10 * 60L, TimeUnit.SECONDS);
            AttributeKey ak = AttributeKey.valueOf("recvFile");
            // This is null if no handler set the attribute.
            filePath = (String) ch.channel().attr(ak).get();
            return filePath;
        } catch (Exception e) {
            LOG.error(ResManager.loadKDString("下载文件失败：", "FileUtil_1", "ebg-note-banks-cib-dc", new Object[0]), e);
            throw new DcfirmException(ExceptionCode.C002.getCode(), e.getMessage());
        } finally {
            group.shutdownGracefully();
        }
    }


    /**
     * Without a file only the promise is set; with one, it must exist or FileNotFoundException is
     * thrown.
     */
    private void appendResponseFilelHandler(ChannelFuture ch, File sendFile, ChannelPromise promise) throws Exception {
        ChannelPipeline p = ch.channel().pipeline();
        DefaultResponseFileHandler responseFileHandler = new DefaultResponseFileHandler();
        if (sendFile != null) {
            if (!sendFile.exists()) {
                throw new FileNotFoundException();
            }
            responseFileHandler.setSendFile(sendFile);
            responseFileHandler.setBlockSize(this.blockSize);
            responseFileHandler.setStartBlockId(this.startBlockId);
        }
        responseFileHandler.setPromise(promise);
        p.addLast("sendFile", responseFileHandler);
    }

    /**
     * receivePath comes from init, so this must run after init.
     */
    private void appendRequestFileHandler(ChannelFuture ch, ChannelPromise promise) throws Exception {
        ChannelPipeline p = ch.channel().pipeline();
        DefaultRequestFileHandler requestFileHandler = new DefaultRequestFileHandler();
        requestFileHandler.setPath(receivePath);
        requestFileHandler.setPromise(promise);
        p.addLast("re", requestFileHandler);
    }
}
