// 任务页面的脚本：列表页的操作，添加、修改与查看页的表单

function post(url, params, callback) {
	var xhr = new XMLHttpRequest();
	xhr.open("POST", url);
	xhr.onload = function() {
		callback(JSON.parse(xhr.responseText));
	};
	xhr.send(new URLSearchParams(params));
}

// 成功时 data 为提示信息，失败时为 message
function message(result) {
	return result.success ? result.data : result.message;
}

function act(url, params) {
	post(url, params, function(result) {
		alert(message(result));
		location.reload();
	});
}

function removeJob(jobId, jobGroup, jobName) {
	if (confirm("确定删除任务 " + jobGroup + "." + jobName + " ?")) {
		act("remove.do", { jobId: jobId });
	}
}

function pause(jobId, jobGroup, jobName) {
	act("pause.do", { jobId: jobId });
}

function resume(jobId, jobGroup, jobName) {
	act("resume.do", { jobId: jobId });
}

function run(jobId, jobGroup, jobName) {
	var jobParam = prompt("任务 " + jobGroup + "." + jobName + " 本次运行的 jobParam：", "");
	if (jobParam != null) {
		act("executeWithParams.do", { jobId: jobId, jobParam: jobParam });
	}
}

function query(name) {
	return new URLSearchParams(location.search).get(name) || "";
}

// 提交表单，显示应答的信息
function send(form, url) {
	post(url, new FormData(form), function(result) {
		alert(message(result));
	});
	return false;
}

// 读取 jobGroup、jobName 对应的任务，交给 callback
function load(callback) {
	post("load.do", { jobGroup: query("jobGroup"), jobName: query("jobName") }, function(result) {
		if (!result.success || result.data == null || result.data.jobId == null) {
			alert(result.success && result.data ? result.data.message : message(result));
			return;
		}
		callback(result.data);
	});
}

function fill(form, job) {
	for (var i = 0; i < form.elements.length; i++) {
		var element = form.elements[i];
		if (element.name && job[element.name] != null) {
			element.value = String(job[element.name]);
		}
	}
}

// 按 columns 的字段输出一张表；list 为空时（如 OutputToRAM 不保存历史）只有表头
function table(id, list, columns) {
	list = list || [];
	var html = "<tr>";
	for (var i = 0; i < columns.length; i++) {
		html += "<th>" + columns[i] + "</th>";
	}
	html += "</tr>";
	for (var j = 0; j < list.length; j++) {
		html += "<tr>";
		for (var k = 0; k < columns.length; k++) {
			var cell = document.createElement("td");
			cell.textContent = list[j][columns[k]] == null ? "" : list[j][columns[k]];
			html += cell.outerHTML;
		}
		html += "</tr>";
	}
	document.getElementById(id).innerHTML = html;
}
