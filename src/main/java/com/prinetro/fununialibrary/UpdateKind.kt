/*
 * Lists four update kinds: none, data, app, and APK install.
 */
package com.prinetro.fununialibrary

enum class UpdateKind { None, Data, App, InstallApk }
