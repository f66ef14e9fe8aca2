/*
 * A content provider that serves files from the app's assets through openAssetFile, using the URI
 * path as the asset name. The query, insert, update, delete and type methods do no work and return
 * 0 or null. The six-argument query only forwards to the superclass.
 */
package com.sellerex.titan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AssetsProvider extends ContentProvider {
	private static final String TAG = "AssetsProvider";

	// PUBLIC METHODS
	public AssetsProvider() {
	}

	// -> QUERY
	@Override
	  public int delete(Uri uri, String selection, String[] selectionArgs) {
	    return 0;
	  }

	  @Override
	  public String getType(Uri uri) {
	    return null;
	  }

	  @Override
	  public Uri insert(Uri uri, ContentValues values) {
	    return null;
	  }

	  @Override
	  public boolean onCreate() {
	    return false;
	  }

	  @Override
	  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
	    return null;
	  }

	  @Override
	  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	    return 0;
	  }
	
	// -> OVERRIDES

	@Override
	  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
	      CancellationSignal cancellationSignal) {

	    return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
	  }
	
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		AssetManager assets = this.getContext().getAssets();
		// Drops the leading slash so the path becomes an asset name, e.g. path "/sounds/a.ogg"
		// opens asset "sounds/a.ogg".
		String fileName = uri.getPath().substring(1, uri.getPath().length());
		
		if (fileName != null) {			
			AssetFileDescriptor fd = null;
			try {
				// openFd only works for assets stored uncompressed. Any IOException is logged and
				// null is returned instead of a FileNotFoundException.
				fd = assets.openFd(fileName);
			} catch (IOException e) {
				Log.d(TAG, "Error opening file " + fileName, e);
			}

			return fd;
		} else {
			throw new FileNotFoundException();
		}
	}

}
