/*
 * Application entry point that prepares process-wide services before any activity runs.
 * AppConstants.init must come first, because the crash-report target built afterwards uses
 * AppConstants.syncServerUrl. Next the Universal Image Loader singleton is configured with a
 * person placeholder, disk caching and a custom downloader. Last, ACRA is set up to post crash
 * reports to the sync server.
 */
package de.ixtebex.mitfahr.app.android.main;

import android.app.Application;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import de.ixtebex.mitfahr.app.android.main.util.CustomImageDownloader;

import org.acra.ACRA;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;

public class MitfahrApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConstants.getInstance().init(getApplicationContext());
        initialiseImageLoader();
    }

    private void initialiseImageLoader() {
        // The person placeholder covers both empty URIs and failed loads; images are cached on
        // disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_dummy_person)
                .showImageOnFail(R.drawable.ic_dummy_person)
                .cacheOnDisk(true)
                .build();

        // 24 * 60 * 60 = 86400 seconds, so cached files older than one day are treated as expired.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .imageDownloader(new CustomImageDownloader(getApplicationContext()))
                .diskCache(new LimitedAgeDiskCache(StorageUtils.getIndividualCacheDirectory(getApplicationContext()), 24 * 60 * 60))
                .build();

        ImageLoader imgLoader = ImageLoader.getInstance();
        imgLoader.init(imageLoaderConfiguration);

        // Called here and not from onCreate, so ACRA is set up only after the image loader.
        initialiseAcra();
    }

    private void initialiseAcra() {
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder(this);
        // Reports go to the server URL followed by "/logs/catch"; this depends on init having
        // already set syncServerUrl.
        configurationBuilder.setFormUri(AppConstants.syncServerUrl+"/logs/catch");

        try {
            ACRA.init(this, configurationBuilder.build());
        } catch (ACRAConfigurationException e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage());
            // A bad ACRA configuration is logged and then rethrown, which aborts application
            // startup.
            throw new RuntimeException(e);
        }
    }
}
