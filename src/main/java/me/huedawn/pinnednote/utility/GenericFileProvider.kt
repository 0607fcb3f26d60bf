/*
 * Keeps the application context from the platform's onCreate call, so the companion's
 * getUriForFile can turn a File into a content Uri without a Context from the caller.
 */
package me.huedawn.pinnednote.utility

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Shares the app's own files as content Uris (paths in res/xml/provider_paths.xml). The context is
 * the one that the platform creates this provider with.
 */
class GenericFileProvider : FileProvider() {
    override fun onCreate(): Boolean {
        appContext = context!!.applicationContext
        return super.onCreate()
    }

    companion object {
        /**
         * FileProvider only serves an authority that matches the provider's declaration in the
         * manifest.
         */
        private const val AUTHORITY = "me.huedawn.pinnednote.provider"
        private lateinit var appContext: Context

        /**
         * Calling this before the provider's onCreate throws, because appContext is lateinit.
         */
        fun getUriForFile(file: File): Uri = getUriForFile(appContext, AUTHORITY, file)
    }
}
