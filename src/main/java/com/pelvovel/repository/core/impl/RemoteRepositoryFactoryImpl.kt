/*
 * Gathers access to seven remote repositories: upload, discover, circle, post, statistics, misc
 * and account. Each getter returns the instance property of the matching implementation class
 * rather than building an object. The factory keeps no state, so its getters can be called in any
 * order and as often as needed. Unlike the local factory it implements no interface, so
 * RepositoryFactory.remote() exposes this concrete type, and adding a remote repository means
 * adding a getter here.
 */
package com.pelvovel.repository.core.impl

import com.pelvovel.repository.repository.remote.RemoteAccountRepository
import com.pelvovel.repository.repository.remote.RemoteCircleRepository
import com.pelvovel.repository.repository.remote.RemoteDiscoverRepository
import com.pelvovel.repository.repository.remote.RemoteMiscRepository
import com.pelvovel.repository.repository.remote.RemotePostRepository
import com.pelvovel.repository.repository.remote.RemoteStatisticsRepository
import com.pelvovel.repository.repository.remote.RemoteUploadRepository
import com.pelvovel.repository.repository.remote.impl.RemoteAccountRepositoryImpl
import com.pelvovel.repository.repository.remote.impl.RemoteCircleRepositoryImpl
import com.pelvovel.repository.repository.remote.impl.RemoteDiscoverRepositoryImpl
import com.pelvovel.repository.repository.remote.impl.RemoteMiscRepositoryImpl
import com.pelvovel.repository.repository.remote.impl.RemotePostRepositoryImpl
import com.pelvovel.repository.repository.remote.impl.RemoteStatisticsRepositoryImpl
import com.pelvovel.repository.repository.remote.impl.RemoteUploadRepositoryImpl

/**
 * The private constructor means callers reach this only through instance.
 */
class RemoteRepositoryFactoryImpl private constructor() {
    //图片上传
    fun upload():RemoteUploadRepository = RemoteUploadRepositoryImpl.instance

    //发现相关
    fun discover(): RemoteDiscoverRepository = RemoteDiscoverRepositoryImpl.instance

    //圈子相关
    fun circle(): RemoteCircleRepository = RemoteCircleRepositoryImpl.instance

    //帖子相关
    fun post(): RemotePostRepository = RemotePostRepositoryImpl.instance

    //统计相关
    fun statistics() :RemoteStatisticsRepository = RemoteStatisticsRepositoryImpl.instance

    //杂项
    fun misc(): RemoteMiscRepository = RemoteMiscRepositoryImpl.instance

    //账号相关
    fun account() : RemoteAccountRepository = RemoteAccountRepositoryImpl.instance


    companion object {
        /**
         * Created on first access and then reused; Kotlin's default lazy mode synchronizes that
         * first creation across threads.
         */
        val instance: RemoteRepositoryFactoryImpl by lazy { RemoteRepositoryFactoryImpl() }
    }
}
