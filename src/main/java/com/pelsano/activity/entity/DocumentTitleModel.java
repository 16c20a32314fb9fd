/*
 * Plain holder pairing a document class id with its display name; both strings start null, and the
 * accessors store and return them unchanged.
 */
package com.pelsano.activity.entity;

public class DocumentTitleModel {
    private String DocumentClassId;
    private String DocumentClassName;

    public String getDocumentClassId() {
        return DocumentClassId;
    }

    public void setDocumentClassId(String documentClassId) {
        DocumentClassId = documentClassId;
    }

    public String getDocumentClassName() {
        return DocumentClassName;
    }

    public void setDocumentClassName(String documentClassName) {
        DocumentClassName = documentClassName;
    }
}
