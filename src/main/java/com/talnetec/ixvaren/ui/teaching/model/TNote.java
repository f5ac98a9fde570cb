/*
 * Note model filled from JSON keys such as mapping_id, note_text and add_time. After loading, only
 * the note text can be changed.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

/**
 * 课件的笔记；相等只比较id
 */
public class TNote extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private String id;
    @SerializedName("mapping_id")
    private String mappingId; // 所属课件id
    @SerializedName("note_text")
    private String noteText;
    @SerializedName("add_time")
    private long addTime;

    public String getId() {
        return id;
    }

    public String getMappingId() {
        return mappingId;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public long getAddTime() {
        return addTime;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: notes that share an id share a hash, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // A note with a null id equals no object, not even itself. Only a TNote with an equal
        // non-null id matches.
        return o instanceof TNote && id != null && id.equals(((TNote) o).id);
    }
}
