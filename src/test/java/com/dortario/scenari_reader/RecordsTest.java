/*
 * Checks the Document and Channel records: a Parcel round trip must keep every public instance
 * field, and saving a document then calling deleteData must remove both its archive file and its
 * row. It also checks StringOperation.sansAccent. The Robolectric application serves as the
 * Context and supplies the ContentResolver.
 */
package com.dortario.scenari_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dortario.scenari_reader.lib.data.Channel;
import com.dortario.scenari_reader.lib.data.Document;
import com.dortario.scenari_reader.lib.util.StringOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // Gives every field its own value, sends the record through a Parcel and compares each field.
    private static void assertParcelKeepsEveryField(Parcelable record, Parcelable.Creator<?> creator) throws Exception {
        // getFields returns only public fields, inherited ones included, so private state is not
        // covered by this check.
        Field[] fields = record.getClass().getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // Static members such as CREATOR are neither set nor compared.
            if (Modifier.isStatic(field.getModifiers())) continue;
            // Values come from the field's index, so fields differ from one another: an int at
            // index 3 gets 4, a long at index 5 gets 5000. Any field that is not int, long or
            // boolean is given a String, and set throws IllegalArgumentException if its type
            // cannot hold one.
            if (field.getType() == int.class) field.setInt(record, i + 1);
            else if (field.getType() == long.class) field.setLong(record, 1000L * i);
            else if (field.getType() == boolean.class) field.setBoolean(record, true);
            else field.set(record, "value " + i);
        }
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise createFromParcel would read from the end of what was
        // just written.
        parcel.setDataPosition(0);
        Object copy = creator.createFromParcel(parcel);
        for (Field field : fields)
            if (!Modifier.isStatic(field.getModifiers())) assertEquals(field.getName(), field.get(record), field.get(copy));
    }

    @Test
    public void parcelKeepsEveryFieldOfDocumentAndChannel() throws Exception {
        assertParcelKeepsEveryField(new Document(context), Document.CREATOR);
        assertParcelKeepsEveryField(new Channel(context), Channel.CREATOR);
    }

    @Test
    public void deleteDataRemovesTheFilesAndTheRow() throws Exception {
        Document document = new Document(context);
        // The guid is the key isDocumentInDB searches for.
        document._guid = "guid-1";
        File archive = new File(context.getExternalFilesDir(null), "archive");
        archive.createNewFile();
        // The file is created empty and recorded as the document's temporary archive, so
        // deleteData has a real file to remove.
        document._tmpArchivePath = archive.getPath();
        document.saveDocument(context.getContentResolver(), context);
        // isDocumentInDB gives the row id while the guid is stored, and -1 once the row is gone.
        assertEquals(document._id, Document.isDocumentInDB(context.getContentResolver(), "guid-1"));

        document.deleteData(context.getContentResolver());
        assertFalse(archive.exists());
        assertEquals(-1, Document.isDocumentInDB(context.getContentResolver(), "guid-1"));
    }

    @Test
    public void sansAccentReplacesAccentedLetters() {
        // Accented capitals and small letters lose their accents, Æ becomes AE and ç becomes c,
        // while case, commas and apostrophes stay as they are.
        assertEquals("ECOLE a Noel, AEb ca n'est", StringOperation.sansAccent("ÉCOLE à Noël, Æb ça n'est"));
    }
}
