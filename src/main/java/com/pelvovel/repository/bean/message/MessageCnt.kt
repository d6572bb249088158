package com.pelvovel.repository.bean.message

import com.pelvovel.universalib.standard.BaseB

class MessageCnt:BaseB() {
    /**
     * askCnt, replyCnt, sysCnt and verifyCnt are never added into totalCnt; only imCnt and
     * noticeCnt are.
     */
    var askCnt=0
    var replyCnt=0
    var myAnswerUnansweredCnt=0
    var myAskAnsweredCnt=0
    var sysCnt=0
    var imCnt=0
    var verifyCnt=0
    var lastTime=0L
    var noticeCnt=0
    // the stored count plus the IM and notice counts
    var totalCnt=0
        get() = field+imCnt+noticeCnt
}
