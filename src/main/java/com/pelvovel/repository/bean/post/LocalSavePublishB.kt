/*
 * Holds a post draft for local saving: its title, text, guidance, circle and topic, and its image
 * and attachment lists.
 */
package com.pelvovel.repository.bean.post

import com.pelvovel.universalib.standard.BaseB

import java.util.ArrayList

class LocalSavePublishB : BaseB() {
    var title: String? = null //文章标题
    var content: String? = null //文章描述
    var guidance: String? = null//导读内容
    var topicId: Int = 1 //参与圈子的id(默认为1)
    var topicName: String = "" //参与的话题

    /**
     * Remote URLs and local paths are kept in separate lists.
     */
    var imageUrlList: List<String>? = null//帖子的图片url
    var imageShowUrlList: List<String>? = null //帖子的本地图片路径
    var uploadAttachList: ArrayList<String>? = null //附件url
}
