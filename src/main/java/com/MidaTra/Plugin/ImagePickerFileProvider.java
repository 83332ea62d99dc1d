/*
 * The FileProvider behind the <package>.ImagePicker.fileprovider authority (camera output, see
 * ImagePicker.createOutputUri). The support library's FileProvider serves one authority per
 * provider, so this second one needs a class of its own.
 */
package com.MidaTra.Plugin;

import android.support.v4.content.FileProvider;

public class ImagePickerFileProvider extends FileProvider {
}
