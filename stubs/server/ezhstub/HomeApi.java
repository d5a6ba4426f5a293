// Stand-in server for tests and local runs: the home banner and the resource library.
package ezhstub;

import static ezhstub.StandInServer.on;
import static ezhstub.Store.*;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

class HomeApi {
	static void routes() {
		on("main/getHomeData.app", r -> find("banner", "schoolId", s(r.me(), "schoolId")));
		on("resource/getResource.app", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : t("resourceTypeMapping"))
				l.add(join(join(m, "resource", "resource"), "resourceType", "resourceType"));
			return l;
		});
	}
}
