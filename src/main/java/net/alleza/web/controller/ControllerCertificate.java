/*
 * Answers ACME HTTP-01 challenge requests. A GET on /.well-known/acme-challenge/{token} hands the
 * token to the ACME service and sends back its answer as the plain-text body.
 */
package net.alleza.web.controller;

import net.alleza.core.api.certacme.ServiceAcme;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ControllerCertificate {

    @Autowired
    private ServiceAcme serviceAcme;
    
    /**
     * This setter lets the service be set by hand as well as through field injection.
     */
    public void setServiceAcme(ServiceAcme serviceAcme) {
        this.serviceAcme = serviceAcme;
    }

    @RequestMapping(value = { "/.well-known/acme-challenge/{token}" }, method = RequestMethod.GET, produces = { "text/plain" })
    @ResponseBody
    public String acmeChallenge(@PathVariable("token") String token) {
        // Whatever string the service returns becomes the response body unchanged, because of
        // @ResponseBody.
        return serviceAcme.handleAuthorization(token);
    }
    
}
