/*
 * Holds seventeen named slots, each typed by its own nested bean class, and every bean carries the
 * same four int values: nad_x, d, h and zen_y. The outer class only stores and hands back
 * references to these beans through paired getters and setters, and each bean only stores and
 * hands back its ints, so nothing is computed or checked anywhere. A caller creates a bean, fills
 * its ints and assigns it to its slot, in either order. Slots never assigned stay null and ints
 * never set stay 0. toString joins all seventeen slots into one line.
 */
package com.valrato.cc.model;

/**
 * No constructor is declared, so the implicit no-argument one leaves all seventeen slots null;
 * code that reads a slot it did not set itself must expect null.
 */
public class MapPositionModel {
    /**
     * The slot fields start with a capital letter while the accessors follow bean naming, so
     * reflection over fields sees Jun but the bean property derived from getJun and setJun is jun;
     * anything that maps by name has to use the spelling that matches its approach.
     */
    private JunBean Jun;
    private NodBean Nod;
    private JupBean Jup;
    private UraBean Ura;
    private ChiBean Chi;
    private VesBean Ves;
    private SatBean Sat;
    private MooBean Moo;
    private SunBean Sun;
    private LilBean Lil;
    private CerBean Cer;
    private NepBean Nep;
    private PluBean Plu;
    private PalBean Pal;
    private MerBean Mer;
    private VenBean Ven;
    private MarBean Mar;

    /**
     * Returns the stored reference itself, not a copy, so changing the ints of the returned bean
     * changes what this model holds.
     */
    public JunBean getJun() {
        return Jun;
    }

    /**
     * Stores the given reference as is, null included; no copy is made, so later edits through the
     * caller's reference show up in this model.
     */
    public void setJun(JunBean Jun) {
        this.Jun = Jun;
    }

    public NodBean getNod() {
        return Nod;
    }

    public void setNod(NodBean Nod) {
        this.Nod = Nod;
    }

    public JupBean getJup() {
        return Jup;
    }

    public void setJup(JupBean Jup) {
        this.Jup = Jup;
    }

    public UraBean getUra() {
        return Ura;
    }

    public void setUra(UraBean Ura) {
        this.Ura = Ura;
    }

    public ChiBean getChi() {
        return Chi;
    }

    public void setChi(ChiBean Chi) {
        this.Chi = Chi;
    }

    public VesBean getVes() {
        return Ves;
    }

    public void setVes(VesBean Ves) {
        this.Ves = Ves;
    }

    public SatBean getSat() {
        return Sat;
    }

    public void setSat(SatBean Sat) {
        this.Sat = Sat;
    }

    public MooBean getMoo() {
        return Moo;
    }

    public void setMoo(MooBean Moo) {
        this.Moo = Moo;
    }

    public SunBean getSun() {
        return Sun;
    }

    public void setSun(SunBean Sun) {
        this.Sun = Sun;
    }

    public LilBean getLil() {
        return Lil;
    }

    public void setLil(LilBean Lil) {
        this.Lil = Lil;
    }

    public CerBean getCer() {
        return Cer;
    }

    public void setCer(CerBean Cer) {
        this.Cer = Cer;
    }

    public NepBean getNep() {
        return Nep;
    }

    public void setNep(NepBean Nep) {
        this.Nep = Nep;
    }

    public PluBean getPlu() {
        return Plu;
    }

    public void setPlu(PluBean Plu) {
        this.Plu = Plu;
    }

    public PalBean getPal() {
        return Pal;
    }

    public void setPal(PalBean Pal) {
        this.Pal = Pal;
    }

    public MerBean getMer() {
        return Mer;
    }

    public void setMer(MerBean Mer) {
        this.Mer = Mer;
    }

    public VenBean getVen() {
        return Ven;
    }

    public void setVen(VenBean Ven) {
        this.Ven = Ven;
    }

    public MarBean getMar() {
        return Mar;
    }

    public void setMar(MarBean Mar) {
        this.Mar = Mar;
    }

    /**
     * Static nested, so it is created with new MapPositionModel.JunBean() and needs no outer
     * instance; its ints default to 0, so a bean whose setters were never called reads 0
     * everywhere and cannot be told apart from one set to 0.
     */
    public static class JunBean {
        /**
         * The setters accept any int, negative or zero included, and nothing ties nad_x, d, h and
         * zen_y to each other or bounds them.
         */
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Same four int fields and accessors as JunBean but a distinct type, so a NodBean fits only
     * the Nod slot through setNod; moving values between two bean types means copying the four
     * ints one by one.
     */
    public static class NodBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Held by the Jup slot; a field added here exists only in JupBean, since the other sixteen
     * bean classes each declare their own copy of the four ints.
     */
    public static class JupBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Ura slot; like every bean here it overrides neither equals nor hashCode,
     * so two UraBean objects with equal ints are still unequal under equals.
     */
    public static class UraBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Chi slot; all four fields are private, so the only access is through its
     * four getter and setter pairs.
     */
    public static class ChiBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Ves slot; it keeps no link back to a model, so one VesBean can be placed
     * in the Ves slot of several models and an edit to it shows in all of them.
     */
    public static class VesBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Sat slot; because setSat stores the reference, filling the bean's ints
     * before or after calling setSat leaves the model in the same end state.
     */
    public static class SatBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Moo slot; getMoo returns null until setMoo is called, so getMoo().getD()
     * on a fresh model throws NullPointerException.
     */
    public static class MooBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Sun slot; neither it nor the outer class implements Serializable, so
     * writing a model with ObjectOutputStream throws NotSerializableException.
     */
    public static class SunBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Lil slot; under bean naming its accessors expose properties nad_x, d, h
     * and zen_y, since getNad_x decapitalizes to nad_x and getZen_y to zen_y.
     */
    public static class LilBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Cer slot; setting one int leaves the other three untouched, and no method
     * resets a bean back to zeros.
     */
    public static class CerBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Nep slot; the beans share no interface or superclass beyond Object, so
     * code that handles several slots alike has to call each type's getters explicitly.
     */
    public static class NepBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Plu slot; calling setPlu again only drops the model's reference to the
     * previous PluBean and leaves that old object unchanged.
     */
    public static class PluBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Pal slot; the getters neither derive nor round anything, so getH returns
     * exactly the last value passed to setH, or 0 if none was.
     */
    public static class PalBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Mer slot; for example after setNad_x(12) and setZen_y(-5), getNad_x
     * returns 12, getZen_y returns -5, and getD and getH still return 0.
     */
    public static class MerBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Ven slot; setVen(null) empties the slot again, after which toString prints
     * Ven=null.
     */
    public static class VenBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Value type of the Mar slot, which is the last slot toString prints.
     */
    public static class MarBean {
        private int nad_x;
        private int d;
        private int h;
        private int zen_y;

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
    }

    /**
     * Concatenates the slots in declaration order; a null slot prints as null and a filled one
     * through Object.toString, such as MapPositionModel$JunBean@ followed by a hex hash, so the
     * ints themselves never appear in the output.
     */
    @Override
    public String toString() {
        return "MapPositionModel{" +
                "Jun=" + Jun +
                ", Nod=" + Nod +
                ", Jup=" + Jup +
                ", Ura=" + Ura +
                ", Chi=" + Chi +
                ", Ves=" + Ves +
                ", Sat=" + Sat +
                ", Moo=" + Moo +
                ", Sun=" + Sun +
                ", Lil=" + Lil +
                ", Cer=" + Cer +
                ", Nep=" + Nep +
                ", Plu=" + Plu +
                ", Pal=" + Pal +
                ", Mer=" + Mer +
                ", Ven=" + Ven +
                ", Mar=" + Mar +
                '}';
    }
}
