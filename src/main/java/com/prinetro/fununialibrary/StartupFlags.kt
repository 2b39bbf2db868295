/*
 * Process-wide mutable switches that startup code reads to skip single steps. Every flag defaults
 * to on except enableOpeningLoader. allOn turns all 24 on, including the loader. minimalLoaderOnly
 * builds on allOn so that only the loader and the two databases stay enabled.
 */
package com.prinetro.fununialibrary

/**
 * Toggles for individual startup steps.
 * Flip a flag to false to disable that step only.
 */
object StartupFlags {
    /**
     * Off by default, unlike every other flag here; only allOn and minimalLoaderOnly set it to
     * true.
     */
    var enableOpeningLoader = false

    /**
     * A change takes effect only for code that reads the flag after it; nothing here notifies
     * readers.
     */
    var enableFirstSetupGate = true
    var enablePostUpgradeDbGate = true
    var enableInstallVersionMark = true
    var enableAppDatabase = true
    var enableBookmarkDatabase = true
    var enableStudentFolders = true
    var enableNisabDefaultPrefs = true
    var enableLibraryAccessLoad = true
    var enableAccessTickRefresh = true
    var enablePhoneBackup = true
    var enableReadingTimeSync = true
    var enableTopReadersSync = true
    var enableReadingRoutineSync = true
    var enableAccountSessionCheck = true
    var enableSectionsFlow = true
    var enableTotalBooksCount = true
    var enableCategoriesFlow = true
    var enableDisplayBooksFlow = true
    var enableNotesVolumesFlow = true
    var enableUpdatePrompt = true
    var enableDrawer = true
    var enableMainChrome = true
    var enableHomeScreen = true

    /** Restore all main-path flags to on. */
    fun allOn() {
        // The loader is also set at the end, so after this call all 24 flags are true, which
        // differs from the declared defaults where the loader is false.
        enableFirstSetupGate = true
        enablePostUpgradeDbGate = true
        enableInstallVersionMark = true
        enableAppDatabase = true
        enableBookmarkDatabase = true
        enableStudentFolders = true
        enableNisabDefaultPrefs = true
        enableLibraryAccessLoad = true
        enableAccessTickRefresh = true
        enablePhoneBackup = true
        enableReadingTimeSync = true
        enableTopReadersSync = true
        enableReadingRoutineSync = true
        enableAccountSessionCheck = true
        enableSectionsFlow = true
        enableTotalBooksCount = true
        enableCategoriesFlow = true
        enableDisplayBooksFlow = true
        enableNotesVolumesFlow = true
        enableUpdatePrompt = true
        enableDrawer = true
        enableMainChrome = true
        enableHomeScreen = true
        enableOpeningLoader = true
    }

    /**
     * Calls allOn first so every flag starts true, then clears 21 of them. The order matters:
     * calling allOn afterwards would turn everything back on. The result is 3 of 24 flags true:
     * enableOpeningLoader, enableAppDatabase and enableBookmarkDatabase.
     */
    fun minimalLoaderOnly() {
        allOn()
        // Only the loader and databases stay on; other main-path steps off
        enableFirstSetupGate = false
        enablePostUpgradeDbGate = false
        enableInstallVersionMark = false
        enableStudentFolders = false
        enableNisabDefaultPrefs = false
        enableLibraryAccessLoad = false
        enableAccessTickRefresh = false
        enablePhoneBackup = false
        enableReadingTimeSync = false
        enableTopReadersSync = false
        enableReadingRoutineSync = false
        enableAccountSessionCheck = false
        enableSectionsFlow = false
        enableTotalBooksCount = false
        enableCategoriesFlow = false
        enableDisplayBooksFlow = false
        enableNotesVolumesFlow = false
        enableUpdatePrompt = false
        enableDrawer = false
        enableMainChrome = false
        enableHomeScreen = false
        enableOpeningLoader = true // keep loader path alive
        enableAppDatabase = true
        enableBookmarkDatabase = true
    }
}
