package cyrebex.mrid.secureaction

import cats.data.EitherT
import ejisan.scalauthx.Principal
import java.util.UUID
import play.api.mvc.Request
import scala.concurrent.{ ExecutionContext, Future }
import cyrebex.mrid.error.SubjectError

trait SecureUserActionApi[S <: Principal[UUID]] extends SecureActionApi {

  /**
   * Yields the implementer's principal type S, or a SubjectError on failure.
   */
  def authenticateUserBySession[A](request: Request[A])(implicit ec: ExecutionContext): EitherT[Future, SubjectError, S]

}
