package cyrebex.mrid.secureaction

import cats.data.EitherT
import play.api.mvc.Request
import scala.concurrent.{ ExecutionContext, Future }
import cyrebex.mrid.error.SubjectError
import cyrebex.mrid.{ Client, Token }

trait SecureClientActionApi extends SecureActionApi {

  def authenticateClientByCredentials[A](request: Request[A])(implicit ec: ExecutionContext): EitherT[Future, SubjectError, Client]
  /**
   * Unlike the credentials path, the token path also yields the Token.
   */
  def authenticateClientByToken[A](request: Request[A])(implicit ec: ExecutionContext): EitherT[Future, SubjectError, (Client, Token)]

}
