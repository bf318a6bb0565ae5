// Stand-in for the unserved scalauthx library: only the members this project calls.
package ejisan.scalauthx

/** Who a request acts for. */
trait Subject[+ID]

/** A subject whose identity is known. */
case class PresentSubject[ID](id: ID) extends Subject[ID]

/** A subject with no proven identity. */
case class AnonymousSubject(id: Option[Nothing]) extends Subject[Nothing]

/** An authenticated party, with the subject it acts as. */
trait Principal[ID] {
  def id: ID

  def toSubject: PresentSubject[ID] = PresentSubject(id)
}
