package org.readium.r2.navigator

/**
 * Posted after a bank card has been bound; the withdraw screen reloads its card.
 */
class BindBankcardSuccessEventB
