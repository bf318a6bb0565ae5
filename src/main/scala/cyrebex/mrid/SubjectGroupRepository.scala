/*
 * Adds a lookup of a subject's group UUIDs to the subject repository contract.
 */
package cyrebex.mrid

import java.util.UUID

import scala.concurrent.Future

import ejisan.scalauthx.Principal

trait SubjectGroupRepository[S <: Principal[UUID]]
    extends SubjectRepository[S] {

  def getGroups(idSubject: UUID): Future[Seq[UUID]]
}
