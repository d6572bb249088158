/*
 * Contract for getting the local account and misc repositories; RepositoryFactory.local() returns
 * its implementation.
 */
package com.pelvovel.repository.core

import com.pelvovel.repository.repository.local.LocalAccountRepository
import com.pelvovel.repository.repository.local.LocalMiscRepository

interface LocalRepositoryFactory {
    //账号相关
    fun accountRepository(): LocalAccountRepository

    //杂项
    fun localMiscRepository():LocalMiscRepository
}
