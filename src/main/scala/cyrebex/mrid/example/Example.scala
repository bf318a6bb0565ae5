/*
 * Wires in-memory repositories into the library's client, token and ACL services and its secure
 * action builders, then serves a handful of routes with Play on a Pekko HTTP server. The service
 * objects read the repositories through `app`, so whatever seed() stores is what requests served
 * by start() see. Call seed() and let its Future finish before using the ids it returns.
 * ExampleServer.main does this: it awaits seed(), starts the server, and prints the seeded ids and
 * secret. The routes cover Basic-credential token issue, bearer-token access and revocation, a
 * session sign-in, and session routes guarded by the ACL.
 */
package cyrebex.mrid.example

import java.security.SecureRandom
import java.util.{ Base64, UUID }

import scala.concurrent.duration._
import scala.concurrent.{ Await, ExecutionContext, Future }
import scala.util.Try

import cats.data.OptionT
import cats.implicits._
import ejisan.scalauthx.Permissions
import play.api.{ ApplicationLoader, BuiltInComponentsFromContext, Configuration, Environment, Mode, NoHttpFiltersComponents }
import play.api.inject.DefaultApplicationLifecycle
import play.api.libs.json.Json
import play.api.mvc.{ DefaultActionBuilder, Result }
import play.api.mvc.Results._
import play.api.routing.Router
import play.api.routing.sird._
import play.core.server.{ PekkoHttpServer, Server, ServerConfig }

import cyrebex.mrid.Client
import cyrebex.mrid.client._
import cyrebex.mrid.parameter.Confidential
import cyrebex.mrid.secureaction.SecureActionSupport

/** The ids and the secret that seed gives, to try the routes with. */
case class Seed(client: UUID, restrictedClient: UUID, secret: String, group: UUID, account: UUID)

/**
 * An example application: it hands in-memory repositories to the library's services and action
 * builders and serves their actions.
 */
class Example { app =>

  /**
   * Implicit context for the for-comprehension in seed() and the Future maps inside the routes.
   */
  implicit val ec: ExecutionContext = ExecutionContext.global

  /**
   * Public fields, so seed(), the test fixture and the tests can fill and inspect the maps
   * directly without going through a service.
   */
  val aceRepo     = new InMemoryACERepository
  val clientRepo  = new InMemoryClientRepository
  val tokenRepo   = new InMemoryTokenRepository
  val accountRepo = new InMemoryAccountRepository

  /**
   * Each service object returns the app's fields through a def, so every call yields the same
   * shared repository.
   */
  object clientService extends DefaultClientService[InMemoryClientRepository] {
    def clientRepo = app.clientRepo
  }

  object tokenService extends DefaultClientTokenService[InMemoryTokenRepository] {
    def tokenRepo = app.tokenRepo
  }

  /**
   * The type parameters bind this API to the exact singleton types of the repository and services
   * above.
   */
  object clientActionApi
    extends DefaultSecureClientActionApi[InMemoryClientRepository, clientService.type, tokenService.type] {
    def clientRepo    = app.clientRepo
    def clientService = app.clientService
    def tokenService  = app.tokenService
  }

  object clientActions extends DefaultSecureClientActionSupport[clientActionApi.type] {
    val secureActionApi: clientActionApi.type = clientActionApi
  }

  /**
   * The account and group ACL services write to the same ACE repository. aclService combines them
   * and reads group membership from the account repository.
   */
  object accountAclService extends DefaultACLService[InMemoryACERepository, InMemoryAccountRepository] {
    def aceRepo     = app.aceRepo
    def subjectRepo = app.accountRepo
  }

  object groupAclService extends DefaultGroupACLService[InMemoryACERepository, InMemoryAccountRepository] {
    def aceRepo     = app.aceRepo
    def subjectRepo = app.accountRepo
  }

  object aclService
    extends DefaultACLsWithGroupService[accountAclService.type, groupAclService.type, InMemoryAccountRepository] {
    def accountAclService = app.accountAclService
    def groupAclService   = app.groupAclService
    def subjectGroupRepo  = app.accountRepo
  }

  object userActionApi extends DefaultSecureUserActionApi[Account, InMemoryAccountRepository, aclService.type] {
    def accountRepo = app.accountRepo
    /**
     * The session key under which /login stores the account id; UserActionTest also builds its
     * sessions with "account".
     */
    val sessionKey  = Future.successful("account")
    def aclService  = app.aclService
  }

  object userActions extends DefaultSecureUserActionSupport[Account, userActionApi.type] with SecureActionSupport {
    val secureActionApi: userActionApi.type = userActionApi
  }

  /**
   * Stores a confidential client and a restricted one, both with the same random secret, a group
   * allowed View and Delete on realm documents, and an account in that group denied Delete there.
   */
  def seed(): Future[Seed] = {
    // One secret serves both seeded clients, because both store the same hash of it.
    val secret  = Example.randomSecret()
    val group   = Account(UUID.randomUUID())
    val account = Account(UUID.randomUUID(), Seq(group.id))
    // Put straight into the map: the group is itself an Account that the member names in its
    // idGroups.
    Seq(group, account).foreach(subject => accountRepo.subjects.put(subject.id, subject))
    for {
      // Hashing runs once; the restricted client keeps the same hash, so it presents the right
      // secret and the repository's restricted check alone refuses it.
      hashed     <- Client.hasher.generate(secret)
      client      = Client(Confidential, hashed)
      restricted  = Client(Confidential, hashed).copy(isRestricted = true)
      _          <- clientRepo.add(client)
      _          <- clientRepo.add(restricted)
      // rethrowT turns a Left from grant into a failed Future, so a refused grant fails the whole
      // seed instead of yielding a Seed with missing entries.
      _          <- groupAclService.grant(group.id, "documents", isDenied = false,
                      Permissions.ValueSet(Permissions.View, Permissions.Delete)).rethrowT
      // This deny sits on the account itself, so the seeded account may View documents through its
      // group but is refused Delete.
      _          <- accountAclService.grant(account.id, "documents", isDenied = true,
                      Permissions.ValueSet(Permissions.Delete)).rethrowT
    } yield Seed(client.id, restricted.id, secret, group.id, account.id)
  }

  /**
   * The plain builder serves only /login; every other route goes through a secure builder that
   * authenticates first.
   */
  def routes(action: DefaultActionBuilder): Router.Routes = {
    import clientActions.{ SecureClientAction, SecureClientApiAction }
    import userActions.{ SecureUserAction, VIEW, permissionsValueToValueSet }

    {
      // The client is authenticated by Basic credentials before this block runs; the token is
      // issued for that authenticated client's id, and the tests expect expires_in to be 600.
      case POST(p"/token") => SecureClientAction.async { request =>
        tokenService.issueToken(request.principal.id).map { token =>
          Ok(Json.obj(
            "access_token" -> token.signedToken,
            "token_type"   -> token.tokenType.value,
            "expires_in"   -> token.expiresIn))
        }
      }
      // Authenticated by bearer token; the tests expect these JSON keys: id, client_type,
      // registered_at, updated_at, is_restricted and is_disabled.
      case GET(p"/client") => SecureClientApiAction { request => Ok(request.principal.toJson) }
      case DELETE(p"/token") => SecureClientApiAction.async { request =>
        // Revocation uses the token's subject and issue time, the pair that keys the token
        // repository; the same token then gets 401.
        tokenService.revokeToken(request.token.idSubject, request.token.issuedAt).map(_ => NoContent)
      }
      // A stand-in for the application's own sign-in: it signs in any existing account, unchecked.
      case POST(p"/login" ? q"account=$account") => action.async {
        for {
          key   <- userActionApi.sessionKey
          // A value that is not a UUID becomes None instead of an exception, so the route answers
          // 401, as it does for an unknown account.
          found <- OptionT.fromOption[Future](Try(UUID.fromString(account)).toOption).flatMap(accountRepo.find).value
        } yield found.fold(Unauthorized: Result)(account => Ok.withSession(key -> account.id.toString))
      }
      case GET(p"/account") => SecureUserAction { request => Ok(request.principal.id.toString) }
      // The seeded account passes this check through its group's View allow.
      case GET(p"/documents") => SecureUserAction("documents", VIEW) { request => Ok(request.principal.id.toString) }
      // The group allows Delete but the account's own deny wins, so the seeded account gets 401
      // here.
      case DELETE(p"/documents") => SecureUserAction("documents", userActions.DELETE) { request =>
        Ok(request.principal.id.toString)
      }
    }
  }

  /** Serves the routes in Play, signing sessions with the given secret. */
  def start(address: String, port: Int, sessionSecret: String): Server = {
    // Prod mode, so Play requires the secret key that the configuration below supplies.
    val environment = Environment.simple(mode = Mode.Prod)
    // No application.conf ships with the example: Play's defaults and the secret are all it needs.
    val configuration = Configuration.load(environment.classLoader, System.getProperties,
      Map("play.http.secret.key" -> sessionSecret), allowMissingApplicationConf = true)
    // No source mapper is given; the lifecycle is a new DefaultApplicationLifecycle.
    val context = ApplicationLoader.Context(environment, configuration, new DefaultApplicationLifecycle, None)
    // No HTTP filters are installed. The router is lazy so it is built only when the components
    // first ask for it.
    val components = new BuiltInComponentsFromContext(context) with NoHttpFiltersComponents {
      lazy val router = Router.from(routes(defaultActionBuilder))
    }
    // Port 0 lets the system choose a free port, which Fixture relies on; server.httpPort then
    // reports the port actually bound. No HTTPS port is opened.
    PekkoHttpServer.fromApplication(components.application,
      ServerConfig(environment.rootPath, Some(port), None, address, Mode.Prod, System.getProperties, configuration))
  }
}

/**
 * Starts the example. Settings, as system properties: mrid.address (127.0.0.1), mrid.port (9000)
 * and mrid.secret, the session secret (random when unset).
 */
object ExampleServer {

  def main(args: Array[String]): Unit = {
    val example = new Example
    // The printed ids only exist once seeding finishes, so main blocks up to a minute and fails on
    // timeout.
    val seed    = Await.result(example.seed(), 1.minute)
    val server  = example.start(
      sys.props.getOrElse("mrid.address", "127.0.0.1"),
      sys.props.get("mrid.port").fold(9000)(_.toInt),
      sys.props.getOrElse("mrid.secret", Example.randomSecret()))
    // Stops the server when the JVM shuts down.
    sys.addShutdownHook(server.stop())
    println(
      s"""mrid example on port ${server.httpPort.getOrElse("")}
         |client:            ${seed.client}
         |restricted client: ${seed.restrictedClient}
         |client secret:     ${seed.secret}
         |group:             ${seed.group}
         |account:           ${seed.account}""".stripMargin)
  }
}

object Example {
  /**
   * 32 random bytes, encoded as 43 characters of URL-safe Base64 without padding. Used for both
   * the client secret and the session secret.
   */
  def randomSecret(): String = {
    val bytes = new Array[Byte](32)
    new SecureRandom().nextBytes(bytes)
    Base64.getUrlEncoder.withoutPadding.encodeToString(bytes)
  }
}
