/*
 * Holds one checklist control as read from the service. Sonucal fills id, type, hint and max to
 * build a view, and VeriGetir fills id, type and the stored answer in controlsonuc. All fields are
 * boxed or strings and stay null until set.
 */
package com.velvavex;

public class CheckListDetayAlanlari {

    private Integer checkid;
    /**
     * Used directly as the view id of the control, which is how CheckList finds the view and
     * reports its answer.
     */
    private Integer controlid;
    private String controltype;
    /**
     * Holds the answer text; "" when the service returned an empty element.
     */
    private String controlsonuc;
    private String controlhint;
    private Integer controlmax;


    public String getControlhint() {
        return controlhint;
    }

    public void setControlhint(String controlhint) {
        this.controlhint = controlhint;
    }

    public String getControltype() {
        return controltype;
    }

    public void setControltype(String controltype) {
        this.controltype = controltype;
    }

    public Integer getCheckid() {
        return checkid;
    }

    public void setCheckid(Integer checkid) {
        this.checkid = checkid;
    }

    public Integer getControlid() {
        return controlid;
    }

    public void setControlid(Integer controlid) {
        this.controlid = controlid;
    }

    public Integer getControlmax() {
        return controlmax;
    }

    public void setControlmax(Integer controlmax) {
        this.controlmax = controlmax;
    }

    public String getControlsonuc() {
        return controlsonuc;
    }

    public void setControlsonuc(String controlsonuc) {
        this.controlsonuc = controlsonuc;
    }
}
