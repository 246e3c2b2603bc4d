/*
 * Builds one Koin module that registers a shared media repository, the gallery and drafts view
 * models, and navigator factories keyed by qualifier names. The gallery pager view model gets its
 * drafts navigator through the "draftsContentProvider" name defined further down. The module is
 * built once per holder and read through its public property.
 */
package com.fenriro.sdk.injection

import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.MediaStoreGallery
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.gallery.DraftsNavigator
import com.fenriro.sdk.gallery.GalleryNavigator
import com.fenriro.sdk.gallery.MediaRepository
import com.fenriro.sdk.gallery.MediaStoreSource
import com.fenriro.sdk.gallery.ui.GalleryPagerViewModel
import com.fenriro.sdk.gallery.ui.GalleryViewModel
import com.fenriro.sdk.drafts.ui.DraftsViewModel
import android.app.Application
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.Dispatchers
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Holds the Koin module with the gallery and drafts definitions.
 */
class AppModuleHolder {

    private val koinModule: Module = module {
        single<MediaRepository> {
            MediaStoreSource(
                get<Application>().applicationContext,
                get(named("minVideoSourceDuration"))
            )
        }
        // Returns the same singleton resolved as MediaRepository, cast to MediaStoreGallery, so
        // both types share one instance.
        single<MediaStoreGallery> {
            get<MediaRepository>() as MediaStoreGallery
        }

        viewModel { GalleryPagerViewModel(get(),get(named("draftsContentProvider")),get(),get()) }
        viewModel { DraftsViewModel(get()) }
        // Callers may pass a Boolean parameter, and a null value becomes true.
        factory<ScreenComponent<List<Uri>, Fragment>>(named("mediaDataProvider")) { (allowMoreItems : Boolean?)->
            GalleryNavigator(allowMoreItems ?: true) as ScreenComponent<List<Uri>, Fragment>
        }
        // A factory, so each resolution creates a new DraftsNavigator.
        factory<ScreenComponent<Draft, FragmentActivity>>(named("draftsContentProvider")) { DraftsNavigator() }
        // The dispatcher is passed directly rather than resolved from Koin.
        viewModel { GalleryViewModel(get(),get(),Dispatchers.Default,get(qualifier= named("imageDataValidator")),get(qualifier= named("videoDataValidator"))) }
    }

    val module: Module get() = koinModule
}
