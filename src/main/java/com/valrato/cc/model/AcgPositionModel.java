/*
 * Holds one StarInfo together with four int values and the AMap objects attached to it: three
 * Polyline handles and two LatLng points. The class has no logic. Each field is private and is
 * written and read only through its own setter and getter, so the code that creates the lines
 * decides what each value means and when it is filled in.
 */
package com.valrato.cc.model;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.valrato.cc.acg.AcgConstants;

public class AcgPositionModel {
    /**
     * The int fields start at 0 until their setters run, so a stored 0 cannot be told apart from a
     * value that was never set.
     */
    private int nad_x;
    private int d;
    private int h;
    private int zen_y;
    private AcgConstants.StarInfo starInfo;
    /**
     * The Polyline handles stay null until they are assigned, so code that reads them before any
     * line is drawn must check for null.
     */
    private Polyline horizontalPolyLine;
    private Polyline verticalPolyLine1;
    private Polyline verticalPolyLine2;
    /**
     * Both points are stored exactly as given, and nothing here checks how topLat and bottomLat
     * relate to each other.
     */
    private LatLng topLat;
    private LatLng bottomLat;

    public int getNad_x() {
        return nad_x;
    }

    public void setNad_x(int nad_x) {
        this.nad_x = nad_x;
    }

    public int getD() {
        return d;
    }

    public void setD(int d) {
        this.d = d;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getZen_y() {
        return zen_y;
    }

    public void setZen_y(int zen_y) {
        this.zen_y = zen_y;
    }

    public AcgConstants.StarInfo getStarInfo() {
        return starInfo;
    }

    public void setStarInfo(AcgConstants.StarInfo starInfo) {
        this.starInfo = starInfo;
    }

    public Polyline getHorizontalPolyLine() {
        return horizontalPolyLine;
    }

    public void setHorizontalPolyLine(Polyline horizontalPolyLine) {
        this.horizontalPolyLine = horizontalPolyLine;
    }

    public Polyline getVerticalPolyLine1() {
        return verticalPolyLine1;
    }

    public void setVerticalPolyLine1(Polyline verticalPolyLine1) {
        this.verticalPolyLine1 = verticalPolyLine1;
    }

    public Polyline getVerticalPolyLine2() {
        return verticalPolyLine2;
    }

    public void setVerticalPolyLine2(Polyline verticalPolyLine2) {
        this.verticalPolyLine2 = verticalPolyLine2;
    }

    public LatLng getTopLat() {
        return topLat;
    }

    public void setTopLat(LatLng topLat) {
        this.topLat = topLat;
    }

    public LatLng getBottomLat() {
        return bottomLat;
    }

    public void setBottomLat(LatLng bottomLat) {
        this.bottomLat = bottomLat;
    }
}
