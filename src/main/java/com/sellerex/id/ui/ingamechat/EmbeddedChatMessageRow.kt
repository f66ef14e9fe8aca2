/*
 * Holds the same row for the embedded chat dialog, with the same layout and the same pass-through
 * properties. Its identity and content checks match only other EmbeddedChatMessageRow instances. A
 * ChatMessageRow with the same message id is therefore never the same item. This keeps the two row
 * kinds apart in diffs and in the dialog's `is` checks.
 */
package com.sellerex.id.ui.ingamechat

import com.sellerex.id.R
import com.sellerex.id.model.IdChatMember
import com.sellerex.id.model.IdChatMessage
import com.sellerex.id.util.Row

data class EmbeddedChatMessageRow(
    val chatMessage: IdChatMessage,
    val chatSender: IdChatMember
): Row {
    override val layoutResId = R.layout.fragment_chat_messages_chat_message

    val messageId: String
        get() = chatMessage.messageId
    val sender: String
        get() = chatSender.name
    val message: String
        get() = chatMessage.message
    val avatarImage: String?
        get() = chatSender.avatarImage
    val imageURL: String?
        get() = chatSender.imageURL

    val tag: String
        get() = chatMessage.messageId

    override fun isTheSame(other: Row): Boolean =
        other is EmbeddedChatMessageRow && other.messageId == messageId

    override fun areContentsTheSame(other: Row): Boolean =
        if (other is EmbeddedChatMessageRow) {
            sender == other.sender &&
                avatarImage == other.avatarImage &&
                imageURL == other.imageURL &&
                message == other.message
        } else {
            false
        }

}
