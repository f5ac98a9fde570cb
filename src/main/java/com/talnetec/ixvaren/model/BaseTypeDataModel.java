/*
 * Model whose type_data list mixes attachment kinds. Each getter scans that list and caches its
 * typed view in a field, and the setters replace those caches directly. Once a view is cached it
 * is not rebuilt, so later changes to typeDataList do not show through it.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 拥有typedata的基类
 */
public class BaseTypeDataModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("type_data")
    protected List<TypeData> typeDataList;

    protected ArrayList<AttachPic> attachPics;
    protected ArrayList<AttachFile> attachFiles;

    protected AttachTinyLink attachTinyLink;

    protected ServingMessageTransactionCard servingMessageTransactionCard;

    public ArrayList<AttachPic> getAttachPics() {
        // Built on the first call. When typeDataList is null the empty list is still cached, so
        // later calls return that same list even if typeDataList is filled afterwards.
        if (attachPics == null) {
            attachPics = new ArrayList<AttachPic>();
            if (typeDataList != null) {
                for (TypeData typeData : typeDataList) {
                    if (typeData instanceof AttachPic) {
                        AttachPic attachPic = (AttachPic) typeData;
                        attachPics.add(attachPic);
                    }
                }
            }
        }
        return attachPics;
    }

    public void setAttachPics(ArrayList<AttachPic> attachPics) {
        this.attachPics = attachPics;
    }

    public ArrayList<AttachFile> getAttachFiles() {
        // Same lazy caching as getAttachPics, keeping only AttachFile entries in list order.
        if (attachFiles == null) {
            attachFiles = new ArrayList<AttachFile>();
            if (typeDataList != null) {
                for (TypeData typeData : typeDataList) {
                    if (typeData instanceof AttachFile) {
                        AttachFile attachFile = (AttachFile) typeData;
                        attachFiles.add(attachFile);
                    }
                }
            }
        }
        return attachFiles;
    }

    public void setAttachFiles(ArrayList<AttachFile> attachFiles) {
        this.attachFiles = attachFiles;
    }

    public AttachTinyLink getAttachTinyLink() {
        // Takes the first AttachTinyLink in the list; when none exists the field stays null and
        // every call scans again.
        if (attachTinyLink == null) {
            if (typeDataList != null) {
                for (TypeData typeData : typeDataList) {
                    if (typeData instanceof AttachTinyLink) {
                        AttachTinyLink attachTinyLink = (AttachTinyLink) typeData;
                        this.attachTinyLink = attachTinyLink;
                        break;
                    }
                }
            }
        }
        return attachTinyLink;
    }

    public void setAttachTinyLink(AttachTinyLink attachTinyLink) {
        this.attachTinyLink = attachTinyLink;
    }

    public ServingMessageTransactionCard getServingMessageTransactionCard() {
        if (servingMessageTransactionCard == null) {
            if (typeDataList != null) {
                for (TypeData typeData : typeDataList) {
                    // The card sits one level down, as the value of a RegularTypeData entry; the
                    // first entry whose value is a ServingMessageTransactionCard wins, and later
                    // ones are skipped.
                    if (typeData instanceof RegularTypeData) {
                        RegularTypeData regularTypeData = (RegularTypeData) typeData;

                        RegularTypeData.RegularTypeDataValue value = regularTypeData.getValue();
                        if (value instanceof ServingMessageTransactionCard) {
                            ServingMessageTransactionCard servingMessageTransactionCard = (ServingMessageTransactionCard) value;
                            this.servingMessageTransactionCard = servingMessageTransactionCard;
                            break;
                        }
                    }
                }
            }
        }
        return servingMessageTransactionCard;
    }

    public void setServingMessageTransactionCard(ServingMessageTransactionCard servingMessageTransactionCard) {
        this.servingMessageTransactionCard = servingMessageTransactionCard;
    }
}
