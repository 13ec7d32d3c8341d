/*
 * Sends a change-password request over the admin protocol and turns a failed reply into an
 * exception. The request is filled from the access token, given the new password, and then signed
 * with a Base64 SHA-1 digest over the user name, domain, old password and new password. Each reply
 * message is checked in order. An error id or an unknown message type raises an exception, and a
 * ResponseError goes to handleResponseError. A clean reply simply lets the void method return.
 */
package com.pelvaro.wing.core.xmlclient.transactions.admin;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wi.util.Trace;
import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.InternalException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.AccessTokenConverter;
import com.pelvaro.wing.util.CitrixCodec;
import com.pelvaro.wing.util.Strings;
import com.pelvaro.xml.AdminProtocol.Hash;
import com.pelvaro.xml.AdminProtocol.RequestChangePassword;
import com.pelvaro.xml.AdminProtocol.ResponseChangePassword;
import com.pelvaro.xml.AdminProtocol.ResponseError;
import com.pelvaro.xml.rt.XmlMessage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Transaction for handling a ChangePassword request.
 */
public class ChangePasswordTransaction extends AdminProtocolTransaction {
  private static final String HASH_TYPE = "SHA-1";

  private final static String ADMIN_ERR_OLD_PASSWORD_INVALID = "old-password-invalid";

  private final static String ADMIN_ERR_NEW_PASSWORD_INVALID = "new-password-invalid";

  private final static String ADMIN_ERR_OPERATION_FAILED = "operation-failed";

  private final static String ADMIN_ERR_FAILED_CONSISTENCY_CHECK = "failed-consistency-check";

  private AccessToken accessToken;

  private String oldPassword;

  private String newPassword;

  public ChangePasswordTransaction(
      IOConfig aConfig,
      AccessToken anAccessToken,
      String anOldPassword,
      String aNewPassword,
      MPSConnectionConfig aMPSConnectionConfig
      ) throws WireException {
    super(aConfig, aMPSConnectionConfig);
    accessToken = anAccessToken;
    oldPassword = anOldPassword;
    newPassword = aNewPassword;
  }

  public ChangePasswordTransaction(
      IOConfig aConfig,
      AccessToken anAccessToken,
      String anOldPassword,
      String aNewPassword,
      String aTransport,
      String aHost,
      int aPort,
      String aSSLHost,
      int aSSLRelayPort) throws WireException {
    super(aConfig, aTransport, aHost, aPort, aSSLHost, aSSLRelayPort);
    accessToken = anAccessToken;
    oldPassword = anOldPassword;
    newPassword = aNewPassword;
  }

  public void TransactImpl() throws TransactionStatusException, WireException {
    RequestChangePassword req = new RequestChangePassword();
    ResponseChangePassword res = new ResponseChangePassword();

    // The converter fills the request from the token; a false result aborts with InternalException
    // before anything is sent.
    if (!AccessTokenConverter.fillChangePasswordReq(accessToken, req)) {
      throw new InternalException("CredentialsNeeded");
    }

    req.NewPassword = newPassword;

    // The hash type sent and the digest algorithm both come from HASH_TYPE, so the label always
    // matches how the value was computed.
    req.Hash = new Hash();
    req.Hash.type = HASH_TYPE;
    MessageDigest digester = null;
    try {
      digester = MessageDigest.getInstance(HASH_TYPE);
    } catch (NoSuchAlgorithmException e) {
      if (Trace.enabled("Network")) {
        Trace.trace(this, "TransactImpl: exception=", e);
      }
      throw new InternalException("InternalError");
    }

    // Order matters here: the digest covers the UTF-16LE bytes of user name, domain, old password
    // and new password, fed in this sequence, and reordering them yields a different hash.
    digester.update(Strings.toUTF16LEBytes(req.UserName));
    digester.update(Strings.toUTF16LEBytes(req.Domain.Domain));
    digester.update(Strings.toUTF16LEBytes(req.OldPassword));
    digester.update(Strings.toUTF16LEBytes(req.NewPassword));

    // The 20-byte SHA-1 digest becomes 28 Base64 characters, which are copied one by one into a
    // String for the request.
    char[] chars = CitrixCodec.b64Encode(digester.digest());
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < chars.length; ++i) {
      buf.append(chars[i]);
    }
    req.Hash.Hash = buf.toString();

    // The replies come back as an array; the loop below walks it until it reaches the first null
    // entry.
    XmlMessage[] messages = sendAndReceiveXmlMessage(req);

    for (int i = 0; messages[i] != null; ++i) {
      XmlMessage message = messages[i];
      if (message instanceof ResponseChangePassword) {
        res = (ResponseChangePassword) message;
        // A reply without an ErrorId counts as success, and the loop moves on to the next message.
        if (res.ErrorId != null) {
          if (Trace.enabled("Network")) {
            Trace.trace(this, "  - ResponseChangePassword error " + res.ErrorId + "received");
          }
          // Each known error id maps to its own status key; an unrecognised id is raised as a
          // WireException instead.
          if (res.ErrorId.equals(ADMIN_ERR_OLD_PASSWORD_INVALID)) {
            throw new TransactionStatusException("ChangePasswordOldInvalid");
          } else if (res.ErrorId.equals(ADMIN_ERR_NEW_PASSWORD_INVALID)) {
            throw new TransactionStatusException("ChangePasswordNewInvalid");
          } else if (res.ErrorId.equals(ADMIN_ERR_OPERATION_FAILED)) {
            throw new TransactionStatusException("ChangePasswordFailed");
          } else if (res.ErrorId.equals(ADMIN_ERR_FAILED_CONSISTENCY_CHECK)) {
            throw new TransactionStatusException("ChangePasswordConsistencyCheck");
          } else {
            throw new WireException("BadCharlotteSyntax");
          }
        }
      }
      else if (message instanceof ResponseError) {
        if (Trace.enabled("Network")) {
          Trace.trace(this, "  - ResponseError received");
        }
        // Server errors go to the inherited handler.
        handleResponseError(message);
      }
      else {
        if (Trace.enabled("Network")) {
          Trace.trace(this, "  - unexpected response received");
        }
        // Any other message type aborts the transaction, even when an earlier reply in the array
        // succeeded.
        throw new WireException("BadCharlotteSyntax");
      }
    } // for messages
  }
}
