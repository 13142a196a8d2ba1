/*
 * Configures the Jersey application served under the rest path: it enables JSON-P support, turns
 * on pretty-printed JSON output and registers the resource classes.
 */
package com.fs.dev.rest;

import com.fs.dev.rest.resource.RestHandler;
import com.fs.dev.rest.resource.RestManager;
import com.fs.dev.rest.resource.SIGNIN;

import javax.ws.rs.ApplicationPath;

import org.glassfish.jersey.jsonp.JsonProcessingFeature;
import org.glassfish.jersey.server.ResourceConfig;

@ApplicationPath("rest")
public class Application extends ResourceConfig {

	public Application() {
		System.out.println(this + " instantiated ...");
		this.register(JsonProcessingFeature.class);
		System.out.println("register class in package : " + RestManager.class.getPackage().getName());
		// Scanning the package of RestManager also picks up resources not listed below, such as
		// Patients.
		this.packages(RestManager.class.getPackage().getName());
		this.property("javax.json.stream.JsonGenerator.prettyPrinting", true);
		this.registerClasses(RestManager.class);
		this.registerClasses(RestHandler.class);
		this.registerClasses(SIGNIN.class);
	}
}
