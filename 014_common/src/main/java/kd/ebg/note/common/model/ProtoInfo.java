package kd.ebg.note.common.model;

import java.io.Serializable;

/**
 * 协议信息：ProtoInfoRepository 不存取任何内容，这里不带字段。
 */
public class ProtoInfo implements Serializable {
}
