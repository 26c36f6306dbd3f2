package kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo;

/**
 * Each instance holds the two status strings that NoteStatusImpl copies from one record of the
 * bank's response.
 */
public class Notestatus {
	
	/*票据状态*/
	private String noteStatus;
	
	/*票据流转状态*/
	private String noteCirStatus;


	public String getNoteStatus() {
		return noteStatus;
	}


	public void setNoteStatus(String noteStatus) {
		this.noteStatus = noteStatus;
	}


	public String getNoteCirStatus() {
		return noteCirStatus;
	}


	public void setNoteCirStatus(String noteCirStatus) {
		this.noteCirStatus = noteCirStatus;
	}

}
