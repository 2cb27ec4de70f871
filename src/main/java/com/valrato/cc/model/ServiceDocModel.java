package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A birth record to pick for a service: its id, name, relation and whether it is picked.
 */
public class ServiceDocModel implements Serializable {

    /**
     * All fields are Strings or a boolean, so default Java serialization covers the whole record.
     */
    private String docId;
    private String name;
    private String relation;
    /**
     * Selection is stored on the record itself and is serialized with it.
     */
    private boolean selected;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
