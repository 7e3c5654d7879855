/*
 * Wraps an array of ServerAppVersion entries in one open model class.
 */
package com.garmevex.dictate.rules.domain.model

open class AppVersion(public val serverAppVersions: Array<ServerAppVersion>)
