/*
 * Assembles the EditorStorage by resolving fourteen collaborators from the Koin scope and passing
 * them to EditorSessionHelper. Every dependency except the draft holder is resolved eagerly when
 * the definition runs, so a missing definition fails before the helper is built. The draft holder
 * is wrapped in a synchronized lazy and looked up only when first read.
 */
package com.fenriro.sdk.di4

import android.content.Context
import com.fenriro.sdk.config.ObjectToFileManager
import com.fenriro.sdk.core.ResolutionTable
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.data.DraftHolder
import com.fenriro.sdk.core.data.DraftFiles
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.UriConverter
import com.fenriro.sdk.core.data.Validatable
import com.fenriro.sdk.core.media.AspectRatioProvider
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.UriInspector
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.editor.model.FileProcessor
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.EditorStorage
import org.koin.android.ext.koin.androidContext

/**
 * Constructor for [EditorSessionHelper] with configured parameters
 */
object EditorDataDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, EditorStorage> {

    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder): EditorStorage {

        val draftFiles = p1.get<DraftFiles>()
        val fileNameHelper = p1.get<MediaFileNameHelper>()
        val objectFileManager = p1.get<ObjectToFileManager>()
        // The image loader gets the Android context as its definition parameter
        val imageLoader = p1.get<ImageLoader>(ImageLoader::class, null) { org.koin.core.parameter.parametersOf(p1.androidContext()) }
        val sizeResolver: SizeResolver = p1.get<SizeResolver>()
        // Deferring this lookup means the DraftHolder definition is not touched until
        // EditorSessionHelper reads the value; SYNCHRONIZED makes concurrent first reads run the
        // lookup once.
        val lazyDataSource: Lazy<DraftHolder> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { p1.get<DraftHolder>() }
        val resolutionTable: ResolutionTable = p1.get<ResolutionTable>()
        val uriConverter: UriConverter = p1.get<UriConverter>()
        val context = p1.get<Context>()
        val uriInspector = p1.get<UriInspector>()
        // Unqualified lookup, so it takes the scope's default Validatable binding.
        val imageDataValidator = p1.get<Validatable>()
        val fileProcessor = p1.get<FileProcessor>()
        val draftRepository = p1.get<DraftRepository>()
        val aspectRatioProvider = p1.get<AspectRatioProvider>()

        // The first eight arguments are positional and must follow the constructor's parameter
        // order, which puts resolutionTable before the lazy draft holder; the rest are named.
        return EditorSessionHelper(
            draftFiles,
            fileNameHelper,
            objectFileManager,
            imageLoader,
            sizeResolver,
            resolutionTable,
            lazyDataSource,
            uriConverter,
            context = context,
            uriInspector = uriInspector,
            imageDataValidator = imageDataValidator,
            fileProcessor = fileProcessor,
            draftRepository = draftRepository,
            aspectRatioProvider = aspectRatioProvider,
        )
    }
}
