/*
 * Wraps one chat message and its sender as a list row that draws with the chat message layout. Its
 * properties read straight through to the two models. Row identity is the message id alone.
 * Content equality compares only the shown fields: sender name, avatar, image URL and text.
 */
package com.sellerex.id.ui.ingamechat

import com.sellerex.id.R
import com.sellerex.id.model.IdChatMember
import com.sellerex.id.model.IdChatMessage
import com.sellerex.id.util.Row

data class ChatMessageRow(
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

    /**
     * Both the tag and the identity use messageId, so a changed sender name or avatar counts as a
     * content change of the same item, not a new one.
     */
    override fun isTheSame(other: Row): Boolean =
        other is ChatMessageRow && other.messageId == messageId

    override fun areContentsTheSame(other: Row): Boolean =
        if (other is ChatMessageRow) {
            sender == other.sender &&
                avatarImage == other.avatarImage &&
                imageURL == other.imageURL &&
                message == other.message
        } else {
            false
        }

}
