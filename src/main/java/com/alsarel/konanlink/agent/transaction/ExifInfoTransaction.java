/*
 * Answers kms_getexifinfo for an image path with two independent fields: the pixel size as
 * WIDTHxHEIGHT, and an address looked up from the EXIF geolocation in the language stored in the
 * SetupLang registry value. Only a missing file fails the request; a field that cannot be read in
 * one of the caught ways is returned as an empty string.
 */
package com.alsarel.konanlink.agent.transaction;

import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.MetadataException;
import com.alsarel.konanlink.agent.api.manager.AddressApiManager;
import com.alsarel.konanlink.agent.utils.ExifUtils;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.server.KMSProperty;
import com.alsarel.search.agent.transaction.MessageTransaction;
import com.alsarel.search.agent.transaction.request.ReqExifInfo;
import com.alsarel.search.agent.transaction.response.ResExifInfo;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

@Transaction(name = "kms_getexifinfo")
public class ExifInfoTransaction extends MessageTransaction<ReqExifInfo, ResExifInfo> {

    @Override
    protected ResExifInfo onReqMessage(ReqExifInfo reqExifInfo) throws KMSException {
        File file = FileUtils.getFile(reqExifInfo.getPath());
        // The existence check comes first, so an absent path gives ERR_FILENOTFOUND1 rather than a
        // response with two empty fields.
        if(!file.exists())
            throw new KMSException(KMSException.ERR_FILENOTFOUND1);

        ResExifInfo resexifInfo = new ResExifInfo();

        try {
            int[] resolution = ExifUtils.getImageSize(file);
            // The two values are joined with an x, so {4000, 3000} gives "4000x3000".
            resexifInfo.setResolution(String.format("%dx%d", resolution[0], resolution[1]));
        }catch(ImageProcessingException | MetadataException | IOException e){
            resexifInfo.setResolution("");
        }

        try {
            String location = ExifUtils.getGeoLocation(file);
            resexifInfo.setAddress(new AddressApiManager().reqAddress(location, KMSProperty.readString("HKCU\\Software\\KonanLink", "SetupLang")));

        }catch(IOException|ImageProcessingException e){
            resexifInfo.setAddress("");
        }
        return resexifInfo;
   }
}
