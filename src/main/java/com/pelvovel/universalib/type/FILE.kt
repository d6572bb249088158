/*
 * Catalogues recognized file types. Each constant pairs a lowercase extension with a badge label,
 * an opaque tint built by Color.rgb, a drawable and a MIME type. UNKNOW is the fallback, with '?'
 * labels, light grey and the wildcard MIME type. Extensions are unique, but badge labels and MIME
 * types repeat across constants. Every property is var on a singleton constant, so any assignment
 * changes it for all readers in the process.
 */
package com.pelvovel.universalib.type

import android.graphics.Color

import com.pelvovel.universalib.R

/**
 * 可识别的明确类型的文件列表
 */
enum class FILE(
    var longName: String, //扩展名
    var shortName: String,  // 图标简称
    var color: Int,             // 颜色
    var imageSrc: Int,         // 本地图片资源
    var uriType: String          // MIME 类型
) {
    /**
     * RTF takes the Word MIME type and the plain-text badge and tint, but uses the generic unknown
     * drawable.
     */
    RTF("rtf", "T", Color.rgb(60, 64, 69), R.drawable.ic_file_type_unknow, "application/msword"),
    /**
     * CSV, XLS and XLSX share the X badge, green tint and Excel MIME type; CSV alone falls back to
     * the generic drawable.
     */
    CSV("csv", "X", Color.rgb(46, 112, 76), R.drawable.ic_file_type_unknow, "application/vnd.ms-excel"),
    XLS("xls", "X", Color.rgb(46, 112, 76), R.drawable.ic_file_type_xls, "application/vnd.ms-excel"),
    XLSX("xlsx", "X", Color.rgb(46, 112, 76), R.drawable.ic_file_type_xls, "application/vnd.ms-excel"),
    /**
     * The two PowerPoint entries differ only in extension, so they render identically.
     */
    PPT("ppt", "PPT", Color.rgb(182, 71, 53), R.drawable.ic_file_type_ppt, "application/vnd.ms-powerpoint"),
    PPTX("pptx", "PPT", Color.rgb(182, 71, 53), R.drawable.ic_file_type_ppt, "application/vnd.ms-powerpoint"),
    TXT("txt", "T", Color.rgb(60, 64, 69), R.drawable.ic_file_type_txt, "text/plain"),
    /**
     * RTF, DOC and DOCX all report application/msword, so a scan of values() by MIME type stops at
     * RTF, which is declared first.
     */
    DOC("doc", "W", Color.rgb(49, 90, 149), R.drawable.ic_file_type_word, "application/msword"),
    DOCX("docx", "W", Color.rgb(49, 90, 149), R.drawable.ic_file_type_word, "application/msword"),
    PDF("pdf", "PDF", Color.rgb(211, 81, 74), R.drawable.ic_file_type_pdf, "application/pdf"),
    /**
     * These image formats share one blue tint and the image drawable; the later image entries from
     * GIF on use grey instead.
     */
    PNG("png", "PNG", Color.rgb(22, 130, 251), R.drawable.ic_file_type_image, "image/png"),
    JPG("jpg", "JPG", Color.rgb(22, 130, 251), R.drawable.ic_file_type_image, "image/jpg"),
    JPEG("jpeg", "JPEG", Color.rgb(22, 130, 251), R.drawable.ic_file_type_image, "image/*jpeg"),
    UNKNOW("?", "?", Color.rgb(222, 222, 222), R.drawable.ic_file_type_unknow, "*/*"), // 默认值
    /**
     * The audio, video, web and archive entries down to ZIP keep the grey tint and generic
     * drawable, so only their badge text tells them apart.
     */
    M4A("m4a", "M4A", Color.rgb(222, 222, 222), R.drawable.ic_file_type_unknow, "audio/mp4"),
    MPGA("mpga", "MPGA", Color.rgb(222, 222, 222), R.drawable.ic_file_type_unknow, "audio/mpeg"),
    AWB("awb", "AWB", Color.rgb(222, 222, 222), R.drawable.ic_file_type_unknow, "audio/amr-wb"),
    MPEG("mpeg", "MPEG", Color.rgb(222, 222, 222), R.drawable.ic_file_type_unknow, "video/mpeg"),
    MPG("mpg", "MPG", Color.rgb(222, 222, 222), R.drawable.ic_file_type_unknow, "video/mpeg"),
    MP4("mp4", "MP4", Color.rgb(222, 222, 222), R.drawable.ic_file_type_unknow, "video/mp4"),
    M4V("m4v", "M4V", Color.rgb(222, 222, 222), R.drawable.ic_file_type_unknow, "video/mp4"),
    AVI("avi", "AVI", Color.rgb(222, 222, 222), R.drawable.ic_file_type_unknow, "video/avi"),
    GIF("gif", "GIF", Color.rgb(222, 222, 222), R.drawable.ic_file_type_image, "image/gif"),
    BMP("bmp", "BMP", Color.rgb(222, 222, 222), R.drawable.ic_file_type_image, "image/x-ms-bmp"),
    WBMP("wbmp", "WBMP", Color.rgb(222, 222, 222), R.drawable.ic_file_type_image, "image/vnd.wap.wbmp"),
    WEBP("webp", "WEBP", Color.rgb(222, 222, 222), R.drawable.ic_file_type_image, "image/webp"),
    HTM("htm", "HTM", Color.rgb(222, 222, 222), R.drawable.ic_file_type_unknow, "text/html"),
    HTML("html", "HTML", Color.rgb(222, 222, 222), R.drawable.ic_file_type_unknow, "text/html"),
    ZIP("zip", "ZIP", Color.rgb(222, 222, 222), R.drawable.ic_file_type_unknow, "application/zip"),
    /**
     * This last audio group shares the mp3 drawable and a blue tint, unlike the grey audio entries
     * above.
     */
    MP3("mp3", "MP3", Color.rgb(81, 126, 175), R.drawable.ic_file_type_mp3, "audio/mpeg"),
    AAC("aac", "AAC", Color.rgb(81, 126, 175), R.drawable.ic_file_type_mp3, "audio/aac"),
    AMR("amr", "AMR", Color.rgb(81, 126, 175), R.drawable.ic_file_type_mp3, "audio/amr"),
    WAV("wav", "WAV", Color.rgb(81, 126, 175), R.drawable.ic_file_type_mp3, "audio/x-wav");


}
