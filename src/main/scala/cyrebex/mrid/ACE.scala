/*
 * Models one access-control entry: a subject's permission list within a realm, flagged allowed or
 * denied, and writes it as a JSON object with subject, realm, denied and permissions keys.
 */
package cyrebex.mrid

import java.util.UUID
import ejisan.scalauthx.Permissions.Value
import play.api.libs.json.{ JsObject, JsValue, Json, Writes }

case class ACE(idSubject: UUID, keyRealm: String, isDenied: Boolean, permissions: List[Value]) {

  def isAllowed: Boolean =
    !isDenied

  def toJson: JsObject =
    ACE.Implicits.aceJsonWrites.writes(this).as[JsObject]
}

object ACE {

  /**
   * Builds an ACE from a four-element tuple in constructor field order.
   */
  val tupled = (ACE.apply _).tupled

  object Implicits {

    implicit val aceJsonWrites: Writes[ACE] =
      new Writes[ACE] {
        def writes(ace: ACE): JsValue = Json.obj(
          "subject"     -> ace.idSubject,
          "realm"       -> ace.keyRealm,
          "denied"      -> ace.isDenied,
          "permissions" -> ace.permissions
        )
      }
  }
}
