package com.pelvovel.repository.bean.me

import com.pelvovel.universalib.standard.BaseB

/**
 * Both fields start at "not joined" values, so a missing response field reads as not joined.
 */
class FeedBackResultB : BaseB(){
    //gid value -1 represents not join any group
    var gid = -1
    // 0 not join; 1 join
    var isJoin = 0
}
