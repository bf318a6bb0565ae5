/*
 * Declares asynchronous storage for ACE entries keyed by subject, realm and denied flag, with the
 * single-entry lookup returned as an OptionT.
 */
package cyrebex.mrid

import scala.concurrent.Future
import java.util.UUID
import cats.data.OptionT

trait ACERepository {

  /**
   * Looks up entries for several subjects within one realm.
   */
  def find(idSubjects: Seq[UUID], keyRealm: String): Future[Seq[ACE]]

  def find(idSubject: UUID, keyRealm: String, isDenied: Boolean): OptionT[Future, ACE]

  def get(idSubject: UUID, keyRealm: String): Future[Seq[ACE]]

  def add(ace: ACE): Future[Int]

  def update(ace: ACE): Future[Int]

  def delete(idSubject: UUID, keyRealm: String, isDenied: Boolean): Future[Int]
}
