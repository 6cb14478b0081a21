package works.vlog.utils

import java.text.Normalizer

object StringUtils {
    /**
     * Suggests a user name from a nickname in the form the server accepts (letters, digits, "_"
     * and ".", at most 20; otherwise it answers -4010): "José García" gives "jose_garcia".
     */
    fun formatUserName(nickName: String?): String =
        Normalizer.normalize(nickName?.trim() ?: "", Normalizer.Form.NFD)
            .lowercase()
            .replace(Regex("\\s+"), "_")
            .replace(Regex("[^a-z0-9_.]"), "")
            .take(20)
}
