package cyrebex.mrid

import play.api.libs.json._

/** Represents a Realm; a security policy domain.
  *
  * @constructor creates a new Realm with the specified key and label.
  * @param key a unique identification key.
  * @param label a short label describing the Realm.
  */
case class Realm(key: String, label: String) {

  // Encodes this Realm as a JSON representation.
  def toJson = Realm.Implicits.realmFormat.writes(this)
}

/** Companion object for Realm. */
object Realm {

  /**
   * Takes a (key, label) pair, so a Realm can be built from a two-field tuple.
   */
  val tupled = (Realm.apply _).tupled

  /** Provides an Play JSON formatter for a Realm. */
  object Implicits {
    /**
     * Derives both reads and writes, with the JSON fields named key and label; toJson depends on
     * it.
     */
    implicit val realmFormat = Json.format[Realm]
  }
}
