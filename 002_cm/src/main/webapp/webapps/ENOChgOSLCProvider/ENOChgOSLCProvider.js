// Shared logic of the ENOChgOSLCProvider pages: create dialogs and properties previews for
// change requests, change orders and change actions. Pages call ENOChg.create(kind) or
// ENOChg.properties(kind), kind being "changerequest", "changeorder" or "changeaction".
var ENOChg = (function () {
  var root = location.origin + location.pathname.substring(0, location.pathname.indexOf("/webapps/"));
  var services = root + "/resources/v1/modeler/oslc/cm/services/";
  var query = new URLSearchParams(location.search);

  function add(parent, tag, text) {
    var e = document.createElement(tag);
    if (text !== undefined) { e.textContent = text; }
    parent.appendChild(e);
    return e;
  }
  var error = add(document.body, "pre"), result = add(document.body, "pre");
  error.style.color = "#b00";
  function value(id) { var e = document.getElementById(id); return e ? e.value : null; }

  // Resolves to the parsed JSON of a 2xx answer; otherwise rejects with the status and message.
  function call(url, options) {
    options = options || {};
    options.credentials = "same-origin";
    return fetch(url, options).then(function (response) {
      return response.text().then(function (text) {
        if (!response.ok) {
          var shown = text;
          try { var j = JSON.parse(text); shown = j.errorMessage || j.message || text; } catch (e) {}
          throw new Error("Error " + response.status + ": " + shown);
        }
        return JSON.parse(text);
      });
    });
  }
  function fail(e) { error.textContent = e.message; }

  function respond(results) {
    var json = JSON.stringify({"oslc:results": results});
    (window.opener || window.parent).postMessage("oslc-response:" + json, "*");
    if (!window.opener && window.parent === window) { result.textContent = json; }
  }

  // The form holds description, severity and "extra" (the second attribute, named by its
  // data-name); reportedAgainst and policy are read only when the page has them.
  function create(kind) {
    document.getElementById("cspid").textContent = query.get("cspid") || "";
    document.getElementById("form").onsubmit = function (event) {
      event.preventDefault();
      error.textContent = "";
      var item = {};
      if (value("policy") !== null) { item.policy = value("policy"); }
      item.description = value("description");
      if (value("reportedAgainst") !== null) { item.reportedAgainst = {pid: value("reportedAgainst")}; }
      item.attributes = [{name: "Severity", value: value("severity")},
        {name: document.getElementById("extra").getAttribute("data-name"), value: value("extra")}];
      var body = {};
      body[kind] = item;
      call(services + kind, {method: "POST", headers: {"Content-Type": "application/json"}, body: JSON.stringify(body)})
        .then(function (answer) {
          var c = answer[kind];
          respond([{"oslc:label": c.name, "rdf:resource": c["rdf:resource"] + "/" + c.pid}]);
        }).catch(fail);
    };
  }

  function table(parent, rows) {
    var t = add(parent, "table");
    rows.forEach(function (r) {
      var tr = add(t, "tr");
      add(tr, "th", r[0]).style.textAlign = "left";
      add(tr, "td", r[1] === undefined || r[1] === null ? "" : String(r[1]));
    });
  }

  function properties(kind) {
    var id = query.get("id") || "", large = query.get("preview") === "large";
    var main = document.getElementById("main");
    call(services + kind + "/" + encodeURIComponent(id)).then(function (answer) {
      var c = answer[kind] || {};
      add(main, "h2", c.name);
      var fields = large
        ? ["id", "pid", "name", "current", "type", "policy", "originator", "owner", "description", "organization", "changeCoordinator"]
        : ["name", "type", "current", "owner", "description"];
      table(main, fields.filter(function (f) { return f in c; }).map(function (f) { return [f, c[f]]; }));
      if (!large) { return; }
      add(main, "h3", "Attributes");
      table(main, (c.attributes || []).map(function (a) { return [a.name, a.value]; }));
      var related = ["reportedAgainst", "parentCO", "relatedCR", "governingCO"].filter(function (r) { return c[r]; });
      if (related.length) {
        add(main, "h3", "Related objects");
        table(main, related.map(function (r) {
          var o = c[r];
          return [r, [o.name, o.type, o.revision].filter(Boolean).join(" ") + " (" + o.pid + ")"];
        }));
      }
      var people = c.people || {};
      var groups = ["reviewers", "approvers", "assignees", "followers"].filter(function (g) { return people[g]; });
      if (groups.length) {
        add(main, "h3", "People");
        table(main, groups.map(function (g) { return [g, people[g].join(", ")]; }));
      }
    }).catch(fail);
  }

  return {create: create, properties: properties};
})();
