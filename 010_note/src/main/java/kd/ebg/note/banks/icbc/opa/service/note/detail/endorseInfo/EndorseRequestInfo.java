package kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo;

/**
 * One note whose front and back (endorsements) are asked for: the holder's account, the package
 * number and the sub-ticket range.
 */
public class EndorseRequestInfo {

    /*账号*/
    private String accNo;

    /*票据（包）号码*/
    private String billNo;

    /*子票区间起始号*/
    private String startNo;

    /*子票区间截止号*/
    private String endNo;

    /**
     * Plain holder. startNo and endNo are strings, so no range order is checked here.
     */
    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getStartNo() {
        return startNo;
    }

    public void setStartNo(String startNo) {
        this.startNo = startNo;
    }

    public String getEndNo() {
        return endNo;
    }

    public void setEndNo(String endNo) {
        this.endNo = endNo;
    }
}
