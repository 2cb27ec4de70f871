package com.valrato.cc.view.circlelayout;

/**
 * Stage of the current touch gesture on CircleLayout3: begun on a slot, dragging, or ended.
 * Ending a gesture clears the other two stages.
 */
public class TouchState {

    private boolean begin;
    private boolean doing;
    private boolean end;

    /**
     * Beginning clears end but leaves doing as it was.
     */
    public void setBegin(boolean begin) {
        this.begin = begin;
        if (begin) {
            end = false;
        }
    }

    public boolean isDoing() {
        return doing;
    }

    public void setDoing(boolean doing) {
        this.doing = doing;
        if (doing) {
            end = false;
        }
    }

    /**
     * Setting end to false leaves begin and doing as they were.
     */
    public void setEnd(boolean end) {
        this.end = end;
        if (end) {
            begin = false;
            doing = false;
        }
    }
}
