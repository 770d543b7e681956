package ru.valnolin.messenger.data.local

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow

/** A message of a topic; ts in ms; read: the peer has read it (own messages). */
@Entity(tableName = "messages", primaryKeys = ["topic", "seq"])
data class MessageEntity(
    val topic: String,
    val seq: Int,
    val from: String,
    val ts: Long,
    val text: String,
    val imageUrl: String? = null,
    val audioUrl: String? = null,
    val audioName: String? = null,
    val read: Boolean = false
)

/** Blocking calls (Room 2.6's processor can't read Kotlin 2.1's Continuation): call them off the main thread. */
@Dao
interface MessageDao {
    /**
     * A message with the same topic and seq replaces the stored row, so reloading history updates
     * rows instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(message: MessageEntity)

    @Query("SELECT * FROM messages WHERE topic = :topic ORDER BY seq")
    fun messages(topic: String): Flow<List<MessageEntity>>

    /**
     * Null when the topic has no stored messages.
     */
    @Query("SELECT * FROM messages WHERE topic = :topic ORDER BY seq DESC LIMIT 1")
    fun last(topic: String): MessageEntity?

    @Query("DELETE FROM messages")
    fun clearAll()

    @Query("DELETE FROM messages WHERE topic = :topic")
    fun clear(topic: String)

    /**
     * Removes only that one message.
     */
    @Query("DELETE FROM messages WHERE topic = :topic AND seq = :seq")
    fun delete(topic: String, seq: Int)

    /**
     * Marks every message from that sender up to and including seq. `from` is quoted because FROM
     * is an SQL keyword.
     */
    @Query("UPDATE messages SET read = 1 WHERE topic = :topic AND `from` = :from AND seq <= :seq")
    fun markRead(topic: String, from: String, seq: Int)
}

/** Messages per topic, so a chat's history shows before the server answers. */
@Database(entities = [MessageEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room supplies the implementation.
     */
    abstract fun messageDao(): MessageDao
}
