package kd.ebg.note.business.fileupload;

/**
 * 附件服务工具类
 *
 */
public class AttachServiceUtil {

}
