/*
 * Turns camera shots and gallery picks into compact JPEG files for upload, and draws small item
 * thumbnails. On the camera path, the returned launcher first checks the CAMERA permission and
 * asks for it if missing. launchCamera then creates a cache file, records its path in saveable
 * state and hands the camera a FileProvider URI. On the gallery path, the picked content is first
 * copied into the same cache folder. Both paths end in shrinkPhoto, which replaces the source with
 * a downscaled, upright copy; photoPart wraps that result as a multipart form field.
 */
package za.co.galbetro.pantry.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingBasket
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import coil3.compose.AsyncImage
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import za.co.galbetro.pantry.ui.theme.Honey

/**
 * A small rounded thumbnail: real image if present, emoji otherwise, generic
 * icon as a last resort.
 */
@Composable
fun Thumb(
    imageUrl: String?,
    size: Dp = 44.dp,
    icon: ImageVector = Icons.Filled.ShoppingBasket,
    modifier: Modifier = Modifier,
    emoji: String? = null,
) {
    // The rounded clip is applied only to the image branch, while shape is reused as the
    // background shape of the icon fallback.
    val mod = modifier.size(size).clip(RoundedCornerShape(12.dp))
    val shape = RoundedCornerShape(12.dp)
    when {
        !imageUrl.isNullOrBlank() -> {
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = mod.background(Color.White),
            )
        }
        // The emoji branch gets the caller's modifier unchanged, without the size clip used for
        // images.
        !emoji.isNullOrBlank() -> EmojiBadge(emoji, size, modifier)
        else -> Box(
            modifier.size(size).background(Honey.copy(alpha = .18f), shape),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null) }
    }
}

/**
 * Launches the device camera capture flow and delivers a downscaled
 * image file to [onPhoto]. Handles the runtime camera permission.
 */
@Composable
fun rememberPhotoCapture(onPhoto: (File) -> Unit): () -> Unit {
    val ctx = LocalContext.current
    // TakePicture reports only success or failure, so the output path must be remembered
    // separately; rememberSaveable keeps it if the activity is recreated while the camera app is
    // in front.
    var target by rememberSaveable { mutableStateOf<String?>(null) }

    val capture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val path = target
        // Clearing the path before processing keeps a later result from reusing an old file.
        target = null
        if (ok && path != null) shrinkPhoto(File(path))?.let(onPhoto)
    }

    val perm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchCamera(ctx, capture, { target = it })
    }

    // The lambda is built once and kept across recompositions, so callers get a stable reference.
    return remember {
        {
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
            ) {
                launchCamera(ctx, capture, { target = it })
            } else {
                perm.launch(Manifest.permission.CAMERA)
            }
        }
    }
}

private fun launchCamera(
    ctx: Context,
    launcher: androidx.activity.compose.ManagedActivityResultLauncher<Uri, Boolean>,
    setTarget: (String) -> Unit,
) {
    val dir = File(ctx.cacheDir, "photos").apply { mkdirs() }
    // createTempFile gives each capture a unique name, so repeated shots never overwrite one
    // another.
    val file = File.createTempFile("hm_", ".jpg", dir)
    // The path is stored before launching because the result callback reads it to find the written
    // image.
    setTarget(file.absolutePath)
    launcher.launch(uriFor(ctx, file))
}

/** Pick an existing image from the device gallery. */
@Composable
fun rememberPhotoPick(onPhoto: (File) -> Unit): () -> Unit {
    val ctx = LocalContext.current
    val pick = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            // BitmapFactory and ExifInterface here work on file paths, so the content URI is first
            // copied to a real file; shrinkPhoto then deletes that copy.
            copyToCache(ctx, uri)?.let { src -> shrinkPhoto(src)?.let(onPhoto) }
        }
    }
    return remember { { pick.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) } }
}

/**
 * Any I/O or permission failure becomes null, and a null input stream from the resolver also
 * yields null.
 */
private fun copyToCache(ctx: Context, uri: Uri): File? = runCatching {
    val dir = File(ctx.cacheDir, "photos").apply { mkdirs() }
    val out = File.createTempFile("pick_", ".jpg", dir)
    (ctx.contentResolver.openInputStream(uri) ?: return null).use { input ->
        out.outputStream().use { input.copyTo(it) }
    }
    out
}.getOrNull()

/**
 * The authority is the package name plus ".fileprovider"; getUriForFile throws if no provider with
 * that authority covers the cache folder.
 */
private fun uriFor(ctx: Context, file: File): Uri =
    FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)

/**
 * Decode the photo, cap the longest edge at 1280px, fix its rotation
 * and re-encode as JPEG; the original file is deleted.
 */
fun shrinkPhoto(file: File): File? = runCatching {
    // 1. read dimensions without decoding the pixels
    val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
    android.graphics.BitmapFactory.decodeFile(file.absolutePath, bounds)
    val longest = maxOf(bounds.outWidth, bounds.outHeight)
    var sample = 1
    // Halves until one more halving would drop below 1280. For example, a longest edge of 4000
    // gives sample 2 (2000 ≥ 1280, 1000 < 1280). If the bounds read failed, longest is 0, sample
    // stays 1 and the full decode returns null.
    while (longest / (sample * 2) >= 1280) sample *= 2

    val decode = android.graphics.BitmapFactory.Options().apply { inSampleSize = sample }
    // A power-of-two inSampleSize shrinks the decoded bitmap in memory before any exact scaling.
    var bmp = android.graphics.BitmapFactory.decodeFile(file.absolutePath, decode) ?: return null

    // 2. honour EXIF orientation
    val exif = ExifInterface(file.absolutePath)
    // Only the three pure rotations are handled; every other orientation value leaves the image
    // unrotated.
    val rotation = when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> 0f
    }

    // 3. scale to a 1280px cap and rotate if needed
    val scale = minOf(1f, 1280f / maxOf(bmp.width, bmp.height))
    // Continuing the 4000 example, a 2000px decode gives scale 0.64, so the result is 1280px on
    // its longest edge.
    if (rotation != 0f || scale < 1f) {
        val m = android.graphics.Matrix().apply {
            if (scale < 1f) postScale(scale, scale)
            if (rotation != 0f) postRotate(rotation)
        }
        // Passing filter=true smooths the result when scaling down.
        bmp = android.graphics.Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
    }

    // The output sits beside the source with an "up_" prefix.
    val out = File(file.parentFile, "up_${file.name}")
    out.outputStream().use { bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 82, it) }
    // The source is deleted only after the JPEG (quality 82) is written; if anything throws
    // earlier, the result is null and the source is kept.
    file.delete()
    out
}.getOrNull()

/** Multipart part named `photo` carrying the given JPEG file. */
fun photoPart(file: File): MultipartBody.Part =
    MultipartBody.Part.createFormData(
        "photo",
        file.name,
        file.asRequestBody("image/jpeg".toMediaType()),
    )
