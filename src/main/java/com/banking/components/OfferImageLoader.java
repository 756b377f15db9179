/*
 * Shows offer images in ImageViews. If a cached container already holds the bitmap, it is shown at
 * once. Otherwise the view is blanked and hidden while a background request task is started for
 * that image id. Lookups try containerCache first, then softCache, whose entries the garbage
 * collector may clear. parseResponse turns the response's Base64 image text into a bitmap and
 * stores the container in containerCache, so a later showImage call finds it.
 */
package com.banking.components;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.banking.model.response.ApiResponse;
import com.banking.model.response.ImageResponse;
import com.banking.model.datacontainer.BaseDataContainer;
import com.banking.model.datacontainer.PRImageContainer;
import com.banking.model.request.PRImageRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * All Offers Image Loader implementation
 */
public final class OfferImageLoader extends BaseImageLoader
{

    private static OfferImageLoader instance;

    private OfferImageLoader()
    {
    }

    public static OfferImageLoader getInstance()
    {
        // The instance is created on first use and returned on every later call.
        if (instance == null)
        {
            instance = new OfferImageLoader();
        }
        return instance;
    }

    public void showImage(String imageId, ImageView imgView, String size)
    {
        Bitmap image = null;
        PRImageContainer data = (PRImageContainer) getCachedContainer(imageId);
        if (data != null)
        {
            image = data.getOfferImage();
        }

        // A null image covers both a missing container and a container without a bitmap. INVISIBLE
        // keeps the view's layout space while the fetch runs.
        if (null == image)
        {
            imgView.setImageDrawable(null);
            imgView.setVisibility(View.INVISIBLE);
            fetchImage(imageId, size);
        }
        else
        {
            imgView.setImageBitmap(image);
            imgView.setVisibility(View.VISIBLE);
        }
    }

    private synchronized void fetchImage(String imageId, String imageType)
    {
        PRImageRequest request = new PRImageRequest();
        request.setImageId(imageId);
        // The size argument is sent as the request's offer id.
        request.setOfferId(imageType);

        // check for existing request with same image id ...
        synchronized (requests)
        {
            ImageRequestTask task;
            // If a task for this id is already tracked, it is removed and put back rather than
            // replaced, so no second task starts for the same id.
            if (requests.containsKey(imageId))
            {
                task = (ImageRequestTask) requests.get(imageId);
                requests.remove(imageId);
                requests.put(imageId, task);
            }
            else
            {
                task = new ImageRequestTask(request, imageId);
            }
            // This is true only for a freshly built task, because the branch above has just
            // re-added any existing one. The map stores what execute returns.
            if (!requests.containsKey(imageId))
            {
                requests.put(imageId, task.execute(new String[]{imageId, null}));
            }

        }

    }

    private PRImageContainer getCachedContainer(String imageId)
    {

        PRImageContainer imgData = null;
        synchronized (containerCache)
        {
            imgData = (PRImageContainer) containerCache.get(imageId);
            // A hit is removed and re-put, so it moves to the newest position if containerCache
            // keeps insertion order.
            if (imgData != null)
            {
                containerCache.remove(imageId);
                containerCache.put(imageId, imgData);
                return imgData;
            }
        }
        // The soft cache is read outside the containerCache lock. A reference whose object was
        // collected is removed, so later lookups skip it.
        SoftReference<BaseDataContainer> sr = softCache.get(imageId);
        if (sr != null)
        {
            imgData = (PRImageContainer) sr.get();
            if (imgData != null)
            {
                return imgData;
            }
            softCache.remove(imageId);
        }
        return null;
    }

    private static Bitmap decodeBitmap(byte[] offerImgData)
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(offerImgData);
        // BitmapDrawable decodes the whole stream in its constructor, so closing the stream
        // afterwards loses no data. Closing a byte-array stream releases nothing, which is why a
        // failure there is ignored.
        BitmapDrawable bd = new BitmapDrawable(bais);

        try
        {
            bais.close();
        }
        catch (IOException ioe)
        {
            // ignore.
        }

        return bd.getBitmap();
    }

    @Override
    protected BaseDataContainer parseResponse(String imageId, ApiResponse aResponse)
    {
        PRImageContainer imgData = null;
        if (aResponse != null)
        {
            ImageResponse mgBlob = (ImageResponse) aResponse;
            byte[] gifData = null;
            byte[] encodedData = null;
            // The image text is turned into bytes with the default charset and then Base64-decoded
            // into raw image bytes. A null response leaves imgData null, and nothing is cached.
            encodedData = mgBlob.image.getImageData().getBytes();
            gifData = org.apache.commons.codec.binary.Base64.decodeBase64(encodedData);
            imgData = new PRImageContainer();
            imgData.setOfferImage(decodeBitmap(gifData));

        }

        if (imgData != null)
        {
            synchronized (containerCache)
            {
                containerCache.put(imageId, imgData);
            }

        }
        return imgData;
    }

    @Override
    protected void removeEntry(String imageId)
    {
        if (imageCacheManager != null)
        {
            imageCacheManager.evictImage(imageId);
        }

    }

    /**
     * This loader has no work of its own to stop or reset, so both hooks are empty.
     */
    @Override
    protected void onStop()
    {
    }

    @Override
    protected void onReset()
    {
    }
}
