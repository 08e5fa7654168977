/*
 * Holds one piece of content (title, description, image link, content link and where it came from)
 * and turns it into a Parcel so Android components can pass it to each other. writeToParcel and
 * createFromParcel must handle the fields in the same order, or values end up in the wrong
 * properties.
 */
package app.content.model

import android.os.Parcel
import android.os.Parcelable

data class ContentModel(
    @JvmField var title: String? = null,
    @JvmField var description: String? = null,
    @JvmField var imageUrl: String? = null,
    @JvmField var contentUrl: String? = null,
    @JvmField var source: Source? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(imageUrl)
        parcel.writeString(contentUrl)
        // writeValue also records a null, so a missing source comes back as null rather than
        // breaking the read.
        parcel.writeValue(source)
    }

    override fun describeContents(): Int {
        return 0
    }

    enum class Source {
        WEEKEND, ENVIRON
    }

    companion object CREATOR : Parcelable.Creator<ContentModel> {
        override fun createFromParcel(parcel: Parcel): ContentModel {
            val title = parcel.readString()
            val desc = parcel.readString()
            val imgUrl = parcel.readString()
            val cntUrl = parcel.readString()
            val src = parcel.readValue(Source::class.java.classLoader) as Source?
            return ContentModel(title, desc, imgUrl, cntUrl, src)

        }

        override fun newArray(size: Int): Array<ContentModel?> {
            return arrayOfNulls(size)
        }

    }
}
