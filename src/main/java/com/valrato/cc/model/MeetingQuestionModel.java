/*
 * Holds seven String values, qid, answer, mainTitle, no, secTitle, choice and messageSendType,
 * each with a plain getter and setter and all listed by toString. Since every value is a String,
 * numeric-looking ones such as no stay text, so any comparison or sort a caller performs is by
 * text.
 */
package com.valrato.cc.model;

public class MeetingQuestionModel {
    private String qid;
    private String answer;
    private String mainTitle;
    private String no;
    private String secTitle;
    private String choice;

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getSecTitle() {
        return secTitle;
    }

    public void setSecTitle(String secTitle) {
        this.secTitle = secTitle;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public String getMessageSendType() {
        return messageSendType;
    }

    public void setMessageSendType(String messageSendType) {
        this.messageSendType = messageSendType;
    }

    /**
     * Declared after its accessors, yet still included in toString's output.
     */
    private String messageSendType;

    /**
     * Each value is wrapped in single quotes, so null prints as 'null' and an empty string as ''.
     */
    @Override
    public String toString() {
        return "MeetingQuestionModel{" +
                "qid='" + qid + '\'' +
                ", answer='" + answer + '\'' +
                ", mainTitle='" + mainTitle + '\'' +
                ", no='" + no + '\'' +
                ", secTitle='" + secTitle + '\'' +
                ", choice='" + choice + '\'' +
                ", messageSendType='" + messageSendType + '\'' +
                '}';
    }
}
