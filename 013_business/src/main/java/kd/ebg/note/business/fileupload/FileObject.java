package kd.ebg.note.business.fileupload;

/**
 * 文件实体
 *
 */
public class FileObject {

}
