package com.alsarel.konanlink.agent.utils;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.lang.GeoLocation;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.GpsDirectory;
import com.drew.metadata.jpeg.JpegDirectory;

import java.io.File;
import java.io.IOException;

public class ExifUtils {

	/**
	 * @return {width, height} from EXIF, else from the JPEG header
	 */
	public static int[] getImageSize(File file) throws ImageProcessingException, MetadataException, IOException {
		Metadata metadata = ImageMetadataReader.readMetadata(file);
		ExifSubIFDDirectory exif = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
		if (exif != null && exif.containsTag(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH)) {
			return new int[] {exif.getInt(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH), exif.getInt(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT)};
		}
		JpegDirectory jpeg = metadata.getFirstDirectoryOfType(JpegDirectory.class);
		if (jpeg == null) {
			throw new MetadataException("no image size: " + file);
		}
		return new int[] {jpeg.getImageWidth(), jpeg.getImageHeight()};
	}

	/**
	 * @return "lat,lon" of the EXIF GPS tags, or null without them
	 */
	public static String getGeoLocation(File file) throws ImageProcessingException, IOException {
		GpsDirectory gps = ImageMetadataReader.readMetadata(file).getFirstDirectoryOfType(GpsDirectory.class);
		GeoLocation location = gps == null ? null : gps.getGeoLocation();
		return location == null ? null : location.getLatitude() + "," + location.getLongitude();
	}
}
