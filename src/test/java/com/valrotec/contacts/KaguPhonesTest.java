/*
 * Writes a KaguPhones that holds an 8x8 bitmap through Java object streams and reads it back. The
 * phone number must survive the round trip while the head photo comes back null, so the bitmap
 * does not travel with the serialized contact.
 */
package com.valrotec.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KaguPhonesTest {

	@Test
	public void aContactWithAHeadPhotoSerializesWithoutIt() throws Exception {
		KaguPhones tom = new KaguPhones("Tom", "1", "13800000002", "tom", "tom", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(tom);
		// Reading from the written bytes gives a separate object, so a null photo here comes from
		// serialization and not from the original instance.
		KaguPhones copy = (KaguPhones) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("13800000002", copy.getPhoneNum());
		assertNull(copy.getHeadPhoto());
	}
}
