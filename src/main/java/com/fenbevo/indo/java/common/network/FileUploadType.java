/*
 * Kinds of file upload; KTP_PHOTO is the only one defined.
 */
package com.fenbevo.indo.java.common.network;

public enum FileUploadType {
    KTP_PHOTO
}
